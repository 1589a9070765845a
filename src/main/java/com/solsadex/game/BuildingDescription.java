/*
 * Loads building metadata from the assets file buildings.list into a map keyed by building id. For
 * some locales it then overwrites names and descriptions from a per-locale translation file.
 * getInfo looks entries up by id, and getAvailableBuildings returns the ids in the order the base
 * file lists them.
 */
package com.solsadex.game;

import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class BuildingDescription
{
	private HashMap<Integer, BuildingInfo> buildings = new HashMap<Integer, BuildingInfo>();
	private ArrayList<Integer> availableBuildings = new ArrayList<Integer>();
	
	
	public BuildingDescription( GameContext ctx, String locale )
	{
		BufferedReader reader = null;
		try
		{
			String line;
			
			try
			{
				reader = new BufferedReader( new InputStreamReader( ctx.getFilesManager().openAssetsInputStream( "buildings.list" ), "UTF-8" ) );
				
				while( ( line = reader.readLine() ) != null )
				{
					// Base lines are tab-separated fields: id, texture number, then an optional
					// name and an optional description. For example, fields 3, 12, Tower give id
					// 3, texture 12, name Tower and an empty description.
					String[] split = line.split( "\t" );
					
					Integer id = Integer.valueOf( split[ 0 ] );
					Integer textureNumber = Integer.valueOf( split[ 1 ] );
					
					String name = ( split.length > 2 ) ? split[ 2 ] : "";
					
					String description = ( split.length > 3 ) ? split[ 3 ] : "";
					
					BuildingInfo buildingInfo = new BuildingInfo();
					buildingInfo.name = name;
					buildingInfo.description = description;
					buildingInfo.textureNumber = textureNumber;
					buildings.put( id, buildingInfo );
					
					// A repeated id is added to this list again, while the map keeps only its last
					// entry.
					availableBuildings.add( id );
				}
			}
			catch( Exception e )
			{
				L.error( BuildingDescription.class, "Error loading buildings", e );
				e.printStackTrace();
				// translations are skipped when the base list failed to load
				return;
			}
			
			// Translations apply only for a locale that is non-null, non-empty and not en, and
			// only when GS.isAlphaOrOmega() holds. Translation lines are id, name and description,
			// and ids missing from the base list are skipped.
			if( locale != null && ( !locale.equals( "en" ) ) && !locale.equals( "" ) && GS.isAlphaOrOmega() )
			{
				// The base reader is closed before being replaced, because finally only closes the
				// last reader assigned.
				IOUtil.closeQuietly( reader );
				reader = new BufferedReader( new InputStreamReader( ctx.getFilesManager().openAssetsInputStream( "translations/buildings_" + locale + ".list" ), "UTF-8" ) );
				
				while( ( line = reader.readLine() ) != null )
				{
					String[] split = line.split( "\t" );
					BuildingInfo buildingInfo = buildings.get( Integer.valueOf( split[ 0 ] ) );
					if( buildingInfo != null )
					{
						String name = split[ 1 ];
						String description = split[ 2 ];
						buildingInfo.name = name;
						buildingInfo.description = description;
					}
				}
			}
		}
		catch( Exception e )
		{
			L.error( BuildingDescription.class, "Error loading buildings", e );
			e.printStackTrace();
		}
		finally
		{
			IOUtil.closeQuietly( reader );
		}
	}
	
	
	public BuildingInfo getInfo( int id )
	{
		return buildings.get( id );
	}
	
	
	/**
	 * Returns the list itself, so callers share and can change this instance's state.
	 */
	public ArrayList<Integer> getAvailableBuildings()
	{
		return availableBuildings;
	}
}
