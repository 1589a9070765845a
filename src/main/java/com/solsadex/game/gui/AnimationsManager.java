package com.solsadex.game.gui;

import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;

/**
 * Wczytuje animacje z pliku animations.list i przechowuje je według nazwy.
 */
public class AnimationsManager
{
	/**
	 * Maps each animation name to its data. A repeated name in the file replaces the earlier
	 * entry.
	 */
	private HashMap<String, Animation> animations;
	private GameContext ctx;
	
	/**
	 * Konstruktor tworzy mape zawierająca klucze w postaci unikalnej nazwy animacji i wartości w postaci instancji 
	 * klasy Animation.
	 */
	public AnimationsManager(GameContext ctx)
	{
		this.animations = new HashMap<String, Animation>();
		this.ctx = ctx;
		
		// Loading happens at construction. Calling load again adds entries and overwrites them by
		// name, without clearing the map.
		load();
	}

	/**
	 * Wczytuje dane o animacjach magii postaci i je przechowuje.
	 */
	public void load()
	{
		BufferedReader buffer = null;

		// Any bad line aborts the rest of the file and keeps the entries read so far. Examples are
		// an empty line, a missing column, a non-number, or "sound" without ":file".
		try
		{
			buffer = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("animations.list")));
			String line;

			while ((line = buffer.readLine()) != null) 
			{
				// format: nazwa rozmiar liczba_klatek długość_klatki pozycja [noloop] [sound:plik]
				String[] paramSplitted = line.split(" ");
				
				String name = paramSplitted[0];
				V2d size = V2d.fromString(paramSplitted[1]);
				
				int animationTextureRows = Integer.parseInt(paramSplitted[2]);
				int frameLength = Integer.parseInt(paramSplitted[3]);
				V2d position = (V2d.fromString(paramSplitted[4]));
				
				// jeśli nie ma parametru info czy ma być zapętlona animacja to ma się zapętlać
				boolean isLooped = true;
				String sound = null;
				for(int i = 5; i < paramSplitted.length; i++)
				{				
					String[] parameters = paramSplitted[i].split(":");
	
					// Unknown flags are ignored.
					if(parameters[0].equals("noloop"))
					{//czy animacja ma być zapętlona, czy nie
						isLooped = false;
					}
					else if(parameters[0].equals("sound"))
					{//ścieżka do pliku z dźwiękiem animacji
						sound = parameters[1];
					}
				}
				
				
				Animation newAnimation = new Animation(name, size, animationTextureRows, frameLength, position, isLooped, sound);
			
				animations.put(name, newAnimation);
			}
		}
		catch (Exception e)
		{
			L.error(this,  "Error loading magic animations", e);
			e.printStackTrace();
		}
		finally
		{
			// Always runs, so the reader is closed even after a parse error.
			IOUtil.closeQuietly(buffer);
		}
	}

	/**
	 * Metoda zwraca obiekt animacji magii postaci o podanej nazwie.
	 * 
	 * @return Animacja posiadająca nazwę o podanym parametrze ciągu znaków (jeśli taka animacja istnieje), lub wartość null (w przeciwnym przypadku)
	 */
	public Animation getAnimation(String animationName)
	{
		return animations.get(animationName);
	}
	
	
	/**
	 * Metoda tworzy obiekt animacji o zadanej nazwie.
	 * 
	 * @return Model animacji stworzony na podstawie wczytanej wcześniej animacji o wskazanej nazwie.<br>
	 * null w przeciwnym przypadku.
	 */
	public Icon createAnimation(String animationName)
	{
		 // Returns null when no animation has that name; callers must check.
		 Animation animationReference = getAnimation(animationName);
		 // return value
		 Icon newCreatedAnimationModel = null;
		 
		 if(animationReference != null)
		 {
			   // The texture is looked up under "animations/" plus the animation name.
			   TexturePack texture = TexturePack.getTexture("animations/"+animationReference.getName(), animationReference.getSize());
			   newCreatedAnimationModel = new Icon(ctx, new TextureInfo(texture,
	                   0, animationReference.getLength()), new V2d(animationReference.getPosition()));
			   AnimationModifier animationModifier = new AnimationModifier(ctx, animationReference.getFrameLength(), animationReference.isLoop());
			   
			   if(animationReference.getSound() != null)
			   {
				   animationModifier.setSound(animationReference.getSound());
			   }

			   newCreatedAnimationModel.getSpriteModel().setAnimateModifier(animationModifier);
		 }
		
		return newCreatedAnimationModel;
	}
	
	/**
	 * A HashMap key set is a live view of the map; removing from it removes animations.
	 */
	public Set<String> getAnimations()
	{
		return animations.keySet();
	}
}
