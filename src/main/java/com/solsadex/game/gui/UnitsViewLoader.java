/*
 * Fills an EntityView from one definition line that has already been split into parts. Lines with
 * fewer than three parts are ignored, and parts[0] and parts[1] are not read here. parts[2] is the
 * spec, with '+' standing for a space and optional '&'-separated composition entries. Each later
 * part is key:value, with extra ':' fields for some keys, and sets size, texture, animation,
 * sounds, margins or flags on the view. Keys that are not recognised are skipped.
 */
package com.solsadex.game.gui;

import com.solsadex.game.entities.Unit;
import com.solsadex.game.util.V2d;

import java.util.ArrayList;

public class UnitsViewLoader {
   public static void loadLine(EntityView view, String[] parts) {
      if(parts.length >= 3) {
         // For example, "Big+Wolf&a&b" gives the spec "Big Wolf" and the composition [a, b].
         String spec = parts[2].replace("+", " ");
         if(spec.contains("&")) {
            String[] specs = spec.split("&");
            view.setSpec(specs[0]);
            // Composition and colour matrix are set through Unit, so lines that use them must
            // describe a Unit.
            Unit unit = (Unit)view;
            ArrayList<String> comp = new ArrayList();

            for(int i = 1; i < specs.length; ++i) {
               comp.add(specs[i]);
            }

            unit.setComposition(comp);
         } else {
            view.setSpec(spec);
         }

         if(parts.length >= 4) {
            // Reads each part from index 3 to the end.
            for(int i = 0; i < parts.length - 3; ++i) {
               String[] elements = parts[i + 3].split(":");
               // A part with no value is skipped, e.g. "size:" splits into just ["size"].
               if(elements.length > 1) {
                  String key = elements[0];
                  String value = elements[1];
                  if("matrix".equals(key)) {
                     // The matrix value is a comma-separated list of floats, all of them parsed.
                     String[] array = value.split(",");
                     float[] matrix = new float[array.length];

                     for(int j = 0; j < array.length; ++j) {
                        matrix[j] = Float.parseFloat(array[j]);
                     }

                     ((Unit)view).setColorMatrix(matrix);
                  } else if("size".equals(key)) {
                     view.setViewSize(V2d.fromString(value));
                  } else if("texture".equals(key)) {
                     // The form is texture:name[:length[:offset]]; length defaults to 0 and the
                     // offset defaults to the view size at this point, so a size part placed
                     // earlier on the line takes effect here.
                     int length = elements.length > 2?Integer.valueOf(elements[2]).intValue():0;
                     V2d offset = view.getViewSize();
                     if(elements.length > 3) {
                        offset = V2d.fromString(elements[3]);
                     }

                     view.setTexture(value, length, offset);
                  } else if("animation".equals(key)) {
                     view.setAnimation(value);
                  } else if("center".equals(key)) {
                     view.setCenter(V2d.fromString(value));
                  } else if("texture_position".equals(key)) {
                     view.setTexturePosition(V2d.fromString(value));
                  } else if("click_size".equals(key)) {
                     view.setClickSize(V2d.fromString(value));
                  } else if("hpbar_margin".equals(key)) {
                     view.setHpBarMargin(Integer.parseInt(value));
                  } else if("label_margin".equals(key)) {
                     view.setLabelMargin(Integer.parseInt(value));
                  } else if("icon".equals(key)) {
                     // icon needs four fields after the key: a name, an integer and two V2d
                     // strings.
                     view.setIcon(elements[1], Integer.valueOf(elements[2]), V2d.fromString(elements[3]), V2d.fromString(elements[4]));
                  } else if("param".equals(key)) {
                     // Every field after "param" is a flag, e.g. "param:nolife:hide_on_minimap";
                     // both spellings of life_after_click select SHOW_AFTER_CLICK, and unknown
                     // flags do nothing.
                     for(int j = 1; j < elements.length; ++j) {
                        if(elements[j].equals("center_texture")) {
                           view.setTextureCentered(true);
                        } else if(elements[j].equals("nolife")) {
                           view.setShowLifeBar(ShowLifeBar.HIDE);
                        } else if(!elements[j].equals("life_after_click") && !elements[j].equals("life_after_clik")) {
                           if(elements[j].equals("hide_on_minimap")) {
                              view.setShowOnMiniMap(false);
                           } else if(elements[j].equals("walk_with_weapon")) {
                              view.setWalkWithWeapon(true);
                           }
                        } else {
                           view.setShowLifeBar(ShowLifeBar.SHOW_AFTER_CLICK);
                        }
                     }
                  } else if("attack_sound".equals(key)) {
                     view.setAttackSound(value);
                  } else if("death_sound".equals(key)) {
                     view.setDeathSound(value);
                  }
               }
            }

         }
      }
   }
}
