/*
 * Builds the game's settings screen and saves every change as it is made. show() reads each stored
 * setting through the game's FilesManager and uses it to set the initial state of the sliders,
 * check boxes and buttons. It lays them out on the game's stage and attaches change listeners that
 * write each new value back under the same key. Picking a language or a server saves the choice
 * and swaps in a fresh SettingsScreen, so every widget is rebuilt from the new setting. The
 * password dialog passes its input to changePassword, which uses its own kryonet client and thread
 * and reports back through notifications posted to the render thread.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.fenrivo.mmo.GdxEffectsManager;
import com.fenrivo.mmo.GdxTextsManager;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.io.IOException;

/**
 * Holds only the game reference and builds every widget in show(), so rebuilding the layout takes
 * a new instance; the language and server pickers refresh the screen this way.
 */
class SettingsScreen extends CustomSizeScreen {
    private final MMOGame game;

    SettingsScreen(MMOGame game) {
        this.game = game;
    }

    /**
     * Sends one PacketChangePassword over a short-lived connection of its own, with only
     * InitialNetwork.packetTypes registered for serialization. The client is built with an
     * 8192-byte write buffer and a 2048-byte object buffer. Its listener waits for a
     * PacketRegisterUserResponse; on status OK it stores the new password as the "password"
     * setting. On any reply it shows a notification and stops the client, so each call owns and
     * ends its own client.
     */
    private void changePassword(final String login, final String oldPassword, final String password) {
        final Client clientInitial = new Client(8192, 2048, ClientGS.getSerialization(InitialNetwork.packetTypes));
        clientInitial.addListener(new Listener() {
            // Called on the kryonet update thread, not the render thread, which is why every UI
            // effect below goes through Gdx.app.postRunnable.
            public void received(Connection connection, Object object) {
                if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
                    L.d("on register response");
                    if (((InitialNetwork.PacketRegisterUserResponse) object).status == InitialNetwork.RegisterStatus.OK) {
                        L.d("password changed!");
                        // Saved only after the server answers OK, so a rejected change leaves the
                        // stored password as it was.
                        game.getFileManager().saveSetting("password", password);
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                game.getNotificationManager().showNotification(game.getStage(), "password_changed");
                            }
                        });
                    } else
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                game.getNotificationManager().showNotification(game.getStage(), "password_change_failed");
                            }
                        });

                    // Stopping here, whatever the status, ends the update thread once the single
                    // expected reply has been handled.
                    clientInitial.stop();
                }
            }
        });
        // start() launches the update thread that delivers received() callbacks; without it the
        // reply would never reach the listener.
        clientInitial.start();
        // connect blocks for up to 10000 ms, so it runs on a new thread rather than on the render
        // thread that reached here from the dialog button.
        new Thread() {
            @Override
            public void run() {
                try {
                    clientInitial.connect(10000, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                    L.d("send change password " + login);
                    clientInitial.sendTCP(new InitialNetwork.PacketChangePassword(login, oldPassword, password));
                } catch (IOException e) {
                    // A failed connect must stop the client here, because the stop in the listener
                    // is only reached when a reply arrives.
                    clientInitial.stop();
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            game.getNotificationManager().showNotification(game.getStage(), "server_connection_problem");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the whole UI each time it is called by adding a full-screen table to the game's
     * stage. Each readSetting call carries its own default, used when nothing has been stored yet.
     */
    @Override
    public void show() {
        final Skin skin = game.getSkin();
        final Table table = new Table(skin);
        table.setFillParent(true);
        table.setBackground("background");
        game.getStage().addActor(table);

        // Orientation decides placement. Landscape puts the back button to the right of the
        // content, aligned to the top; portrait puts it above the content, aligned to the right.
        // It also sets the height of the toggle list further down.
        boolean landscape = Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
        final Table contentTable = new Table(skin);
        contentTable.setBackground("edittext");
        ImageButton backButton = new ImageButton(skin);
        if (landscape) {
            table.add(contentTable);
            table.add(backButton).align(Align.top);
        } else {
            table.add(backButton).align(Align.right);
            table.row();
            table.add(contentTable);
        }
        final GdxTextsManager notificationManager = game.getNotificationManager();
        final FilesManager filesManager = game.getFileManager();
        // The stored value is a language code, while SUPPORTED_LANGUAGES entries are code;name
        // pairs. The first entry that starts with the code supplies the name shown on the button.
        // With no stored language, the empty prefix matches the first entry; if no entry matches,
        // the raw code is shown.
        String languageName = filesManager.readSetting("language", "");
        for (String supported : ClientGS.settings.SUPPORTED_LANGUAGES) {
            if (supported.startsWith(languageName)) {
                languageName = supported.split(";")[1];
                break;
            }
        }
        // Volume and effects sliders run from 0 to 1, and the icon size slider runs from 32 to 300
        // in steps of 2. The effects slider moves in quarters, so its label only reads 0, 25, 50,
        // 75 or 100%.
        final Slider musicVolume = new Slider(0f, 1f, 0.01f, false, skin);
        final Slider soundsSlider = new Slider(0f, 1f, 0.01f, false, skin);
        final Slider iconSizeSlider = new Slider(32f, 300f, 2f, false, skin);
        final Slider effectsSlider = new Slider(0f, 1f, 0.25f, false, skin);
        final CheckBox vibration = new CheckBox(TextUtil.wrapText(notificationManager.getString("settings_vibrate"), 24), skin);
        final CheckBox tapToMove = new CheckBox(TextUtil.wrapText(notificationManager.getString("settings_tap_to_move"), 24), skin);
        final CheckBox joystick = new CheckBox(TextUtil.wrapText(notificationManager.getString("settings_joystick"), 24), skin);
        final CheckBox fullscreen = new CheckBox(TextUtil.wrapText(notificationManager.getString("fullscreen"), 24), skin);
        final CheckBox showFps = new CheckBox(TextUtil.wrapText(notificationManager.getString("show_fps"), 24), skin);
        final CheckBox showZoomIcons = new CheckBox(TextUtil.wrapText(notificationManager.getString("show_zoom_icons"), 24), skin);
        final Label iconSizeLabel = new Label(notificationManager.getString("icon_size"), skin);
        final Label musicLabel = new Label(notificationManager.getString("settings_music"), skin);
        final Label soundsLabel = new Label(notificationManager.getString("settings_sounds"), skin);
        final Label effectsLabel = new Label(notificationManager.getString("settings_gfx"), skin);
        TextButton changePasswordButton = new TextButton(notificationManager.getString("change_password"), skin);
        final TextButton languageButton = new TextButton(languageName, skin);
        // Shows the translated server label followed by the stored server name, or nothing after
        // the colon when none is stored.
        final TextButton serverButton = new TextButton(notificationManager.getString("server") + ": " + filesManager.readSetting("server", ""), skin);
        // Stored values are strings, written by the matching listeners below with Float.toString
        // and Boolean.toString. Float.parseFloat throws on a malformed value, which would abort
        // show() partway through building the screen.
        soundsSlider.setValue(Float.parseFloat(filesManager.readSetting("sound_volume", "0.7")));
        musicVolume.setValue(Float.parseFloat(filesManager.readSetting("music_volume", "0.7")));
        effectsSlider.setValue(Float.parseFloat(filesManager.readSetting("effects", "1.0")));
        showFps.setChecked(Boolean.parseBoolean(filesManager.readSetting("show_fps", "false")));
        joystick.setChecked(Boolean.parseBoolean(filesManager.readSetting("joystick", "false")));
        vibration.setChecked(Boolean.parseBoolean(filesManager.readSetting("vibrate", "true")));
        tapToMove.setChecked(Boolean.parseBoolean(filesManager.readSetting("tap_to_move", "true")));
        fullscreen.setChecked(Boolean.parseBoolean(filesManager.readSetting("fullscreen", "false")));
        {
            // An empty icon_size means none has been stored yet. In that case UIHelper.init runs
            // with the current screen size, so getIconSize can supply the starting value. Only the
            // X component drives the slider and the label.
            String iconSize = filesManager.readSetting("icon_size", "");
            L.d("read icon size " + iconSize);
            final V2d iconSizeSetting;
            if (iconSize.equals("")) {
                UIHelper.init(filesManager, new V2d(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()),
                        null);
                iconSizeSetting = UIHelper.getIconSize();
            } else
                iconSizeSetting = V2d.fromString(iconSize);
            iconSizeSlider.setValue(iconSizeSetting.getX());
            final String currentIconSize = notificationManager.getString("icon_size") + iconSizeSetting.getX();
            iconSizeLabel.setText(currentIconSize);
        }
        // Labels show the slider value as a whole percent, truncated by the int cast; for example,
        // an effects value of 0.25 reads 25%.
        final String currentMusicVolume = notificationManager.getString("settings_music") + ": "
                + (int) (musicVolume.getValue() * 100) + "%";
        musicLabel.setText(currentMusicVolume);
        {
            final StringBuilder currentSoundVolumeBuilder = new StringBuilder(notificationManager.getString("settings_sounds"));
            currentSoundVolumeBuilder.append(": ").append((int) (soundsSlider.getValue() * 100)).append('%');
            soundsLabel.setText(currentSoundVolumeBuilder);
        }
        {
            final StringBuilder currentEffectsBuilder = new StringBuilder(notificationManager.getString("settings_effects"));
            currentEffectsBuilder.append(": ").append((int) (effectsSlider.getValue() * 100)).append('%');
            effectsLabel.setText(currentEffectsBuilder);
        }
        // Opens a scrollable dialog with one button per supported language; closing it without
        // choosing changes nothing.
        languageButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                final Dialog dialog = new Dialog("", skin);
                ImageButton closeButton = new ImageButton(skin);
                dialog.getContentTable().add(closeButton).align(Align.right);
                dialog.getContentTable().row();
                Table table = new Table();
                ScrollPane sp = new ScrollPane(table, skin);
                sp.setVariableSizeKnobs(false);
                sp.setScrollbarsVisible(true);
                sp.setFadeScrollBars(false);
                dialog.getContentTable().add(sp).height(400).prefWidth(450);
                for (final String language : ClientGS.settings.SUPPORTED_LANGUAGES) {
                    TextButton option = new TextButton(language, skin);
                    table.add(option).expandX().fillX();
                    table.row();
                    option.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {
                            // Index 0 of the entry is saved as the language code and index 1
                            // becomes the button text. Texts and skin are reloaded before the new
                            // SettingsScreen is built, so the rebuilt widgets use the new
                            // language.
                            String[] la = language.split(";");
                            String languageCode = la[0];
                            filesManager.saveSetting("language", languageCode);
                            game.getNotificationManager().loadTexts();
                            game.reloadSkin();
                            languageButton.setText(la[1]);
                            dialog.hide();
                            game.setScreen(new SettingsScreen(game));
                        }
                    });
                }
                dialog.getContentTable().row();
                dialog.show(game.getStage());
                closeButton.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });
            }
        });
        // Lists a general description, then one button per key of SERVERS, each followed by its
        // own description looked up as server_description_ plus the name.
        serverButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                final Dialog dialog = new Dialog("", skin);
                ImageButton closeButton = new ImageButton(skin);
                dialog.getContentTable().add(closeButton).align(Align.right);
                dialog.getContentTable().row();
                Table table = new Table();
                ScrollPane sp = new ScrollPane(table, skin);
                sp.setVariableSizeKnobs(false);
                sp.setScrollbarsVisible(true);
                sp.setFadeScrollBars(false);
                dialog.getContentTable().add(sp).height(400).prefWidth(450);
                Label descriptionLabel = new Label(game.getString("server_description"), skin);
                descriptionLabel.setWrap(true);
                descriptionLabel.setWidth(400f);
                table.add(descriptionLabel).expandX().fillX();
                table.row();
                for (final String name : ClientGS.settings.SERVERS.keySet()) {
                    // Only the part before the first colon is used, both as the saved setting and
                    // in the description key; a key a:b is shown and saved as a.
                    final String serverName = name.split(":")[0];
                    TextButton option = new TextButton(serverName, skin);
                    table.add(option).expandX().fillX();
                    table.row();
                    String description = game.getString("server_description_" + serverName);
                    Label l = new Label(description, skin);
                    l.setWrap(true);
                    l.setWidth(400f);
                    table.add(l).fillX();
                    table.row();
                    option.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {
                            // updateCurrentServer reads the setting just saved, so the save must
                            // come first; the rebuilt screen then shows the new server on its
                            // button.
                            filesManager.saveSetting("server", serverName);
                            ClientGS.updateCurrentServer(filesManager);
                            serverButton.setText(serverName);
                            dialog.hide();
                            game.setScreen(new SettingsScreen(game));
                        }
                    });
                }
                dialog.getContentTable().row();
                dialog.show(game.getStage());
                closeButton.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });
            }
        });
        // Returning needs no commit step, because every listener has already saved its value when
        // it changed.
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.setScreen(new MainMenuScreen(game));
            }
        });
        // Adds an empty first cell; the Cell returned by row() holds the defaults for the next
        // row, so every cell in that row gets a padding of 10 on each side.
        contentTable.add();
        Cell c = contentTable.row();
        int pad = 10;
        c.pad(pad, pad, pad, pad);
        // Labels sit in a left column with a preferred width of 200, beside their sliders. Later
        // rows get the same padding through row().pad.
        Table settingsTable = new Table();
        settingsTable.add(soundsLabel).align(Align.left).pad(pad, pad, pad, pad).prefWidth(200f);
        settingsTable.add(soundsSlider).pad(pad, pad, pad, pad);
        settingsTable.row().pad(pad, pad, pad, pad);
        settingsTable.add(musicLabel).align(Align.left);
        settingsTable.add(musicVolume);
        settingsTable.row().pad(pad, pad, pad, pad);
        settingsTable.add(iconSizeLabel).align(Align.left);
        settingsTable.add(iconSizeSlider);
        settingsTable.row().pad(pad, pad, pad, pad);
        settingsTable.add(effectsLabel).align(Align.left);
        settingsTable.add(effectsSlider);
        contentTable.add(settingsTable).fillX();
        Table togglesTable = new Table();
        // The toggles scroll vertically only: scrollbars stay visible and horizontal scrolling is
        // disabled. The style is "default" when GS.isOmega() is true and "transparent" otherwise.
        // The pane is 100 high in landscape and 300 in portrait.
        ScrollPane spToggles = new ScrollPane(togglesTable, skin, GS.isOmega() ? "default" : "transparent");
        spToggles.setVariableSizeKnobs(false);
        spToggles.setScrollbarsVisible(true);
        spToggles.setFadeScrollBars(false);
        spToggles.setFlickScroll(true);
        spToggles.setScrollingDisabled(true, false);
        contentTable.row();
        contentTable.add(spToggles).height(landscape ? 100 : 300).fillX();
        togglesTable.add(vibration).align(Align.left).pad(4);
        togglesTable.row().pad(pad, pad, pad, pad);
        togglesTable.add(tapToMove).align(Align.left).pad(4);
        togglesTable.row().pad(pad, pad, pad, pad);
        togglesTable.add(joystick).align(Align.left).pad(4);
        togglesTable.row().pad(pad, pad, pad, pad);
        togglesTable.add(showFps).align(Align.left).pad(4);
        togglesTable.row().pad(pad, pad, pad, pad);
        togglesTable.add(showZoomIcons).align(Align.left).pad(4);
        togglesTable.row().pad(pad, pad, pad, pad);
        // Unlike the other check boxes, this one is seeded and wired next to its layout; it saves
        // under zoom_buttons, defaulting to true.
        showZoomIcons.setChecked(Boolean.parseBoolean(filesManager.readSetting("zoom_buttons", "true")));
        showZoomIcons.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("zoom_buttons", Boolean.toString(showZoomIcons.isChecked()));
            }
        });
        // The last toggle depends on GS.isOmega(): it is the HP-over-hero option when false and
        // the small chat font option when true. Each saves under its own key, defaulting to false.
        if (!GS.isOmega()) {
            final CheckBox showHpOverHero = new CheckBox(TextUtil.wrapText(notificationManager.getString("settings_show_hp_over_hero"), 24), skin);
            showHpOverHero.setChecked(Boolean.parseBoolean(filesManager.readSetting("show_hp_over_hero", "false")));
            showHpOverHero.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    filesManager.saveSetting("show_hp_over_hero", Boolean.toString(showHpOverHero.isChecked()));
                }
            });
            togglesTable.add(showHpOverHero).align(Align.left).pad(4);
        } else {
            final CheckBox smallChatFont = new CheckBox(TextUtil.wrapText(notificationManager.getString("settings_small_chat_font"), 24), skin);
            smallChatFont.setChecked(Boolean.parseBoolean(filesManager.readSetting("small_chat_font", "false")));
            smallChatFont.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    filesManager.saveSetting("small_chat_font", Boolean.toString(smallChatFont.isChecked()));
                }
            });
            togglesTable.add(smallChatFont).align(Align.left).pad(4);
        }
        // The fullscreen toggle is only laid out on Android outside Omega. Its listener below is
        // attached in every case, but off that path the box never reaches the stage and cannot
        // fire.
        if (Gdx.app.getType() == Application.ApplicationType.Android && !GS.isOmega()) {
            togglesTable.row().pad(pad, pad, pad, pad);
            togglesTable.add(fullscreen).align(Align.left).pad(4);
        }
        contentTable.row();
        contentTable.add(changePasswordButton).fillX();
        contentTable.row();
        contentTable.add(serverButton).fillX();
        contentTable.row();
        contentTable.add(languageButton).fillX();
        // Each volume change is saved, relabelled and pushed to the effects manager at once. The
        // cast requires the game's effects manager to be a GdxEffectsManager.
        soundsSlider.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("sound_volume", Float.toString(soundsSlider.getValue()));
                soundsLabel.setText(notificationManager.getString("settings_sounds") + ": "
                        + (int) (soundsSlider.getValue() * 100) + "%");
                ((GdxEffectsManager) game.getEffectsManager()).setSounds(soundsSlider.getValue());
            }
        });
        musicVolume.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("music_volume", Float.toString(musicVolume.getValue()));
                musicLabel.setText(notificationManager.getString("settings_music") + ": "
                        + (int) (musicVolume.getValue() * 100) + "%");
                ((GdxEffectsManager) game.getEffectsManager()).setMusic(musicVolume.getValue());
            }
        });
        // The effects slider only saves the value and updates its label; nothing in this listener
        // applies the level to the running game.
        effectsSlider.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("effects", Float.toString(effectsSlider.getValue()));
                effectsLabel.setText(notificationManager.getString("settings_effects") + ": "
                        + (int) (effectsSlider.getValue() * 100) + "%");
            }
        });
        showFps.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("show_fps", Boolean.toString(showFps.isChecked()));
            }
        });
        joystick.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("joystick", Boolean.toString(joystick.isChecked()));
            }
        });
        vibration.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("vibrate", Boolean.toString(vibration.isChecked()));
            }
        });
        tapToMove.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                filesManager.saveSetting("tap_to_move", Boolean.toString(tapToMove.isChecked()));
            }
        });
        // Passes the new value to setCutOut before saving it under fullscreen.
        fullscreen.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                game.getSystemFunctions().setCutOut(fullscreen.isChecked());
                filesManager.saveSetting("fullscreen", Boolean.toString(fullscreen.isChecked()));
            }
        });
        // The slider value is cut to an int and wrapped in a V2d. It is stored as getX() + "." +
        // getY(), the same setting show() parses with V2d.fromString; with X at 64, the stored
        // string begins with 64 and a dot.
        iconSizeSlider.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                V2d iconSize = new V2d((int) iconSizeSlider.getValue());
                String iconSizeSetting = iconSize.getX() + "." + iconSize.getY();
                filesManager.saveSetting("icon_size", iconSizeSetting);
                iconSizeLabel

                        .setText(notificationManager.getString("icon_size") + iconSize.getX());
            }
        });

        // Each click builds a new dialog with fields for the current, new and confirmation
        // passwords, shown under the stored login. Its single button reports the result true.
        changePasswordButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                final TextField currentPassword = new TextField("", skin);
                final TextField newPassword = new TextField("", skin);
                final TextField confirmPassword = new TextField("", skin);
                final String login = filesManager.readSetting("login", "");
                final Dialog dialog = new Dialog("", skin) {
                    @Override
                    public void result(final Object result) {
                        // Only the true result does any work. The match check compares the raw
                        // text of the new and confirmation fields, while only the new password is
                        // trimmed before sending. A mismatch shows passwords_dont_match and sends
                        // nothing.
                        if (result.equals(true)) {
                            if (newPassword.getText().equals(confirmPassword.getText())) {
                                changePassword(login, currentPassword.getText(), newPassword.getText().trim());
                            } else {
                                game.getNotificationManager().showNotification(game.getStage(), "passwords_dont_match");
                            }
                        }
                    }
                };
                ImageButton closeButton = new ImageButton(skin);
                dialog.getContentTable().pad(6);
                dialog.getContentTable().add(closeButton).align(Align.right);
                dialog.getContentTable().row();
                // The login comes from the login setting, read when the dialog opens and
                // defaulting to empty.
                dialog.text(notificationManager.getString("username") + login);
                dialog.getContentTable().row();
                dialog.getContentTable().add(new Label(notificationManager.getString("current_password"), skin));
                dialog.getContentTable().row();
                dialog.getContentTable().add(currentPassword).fillX();
                dialog.getContentTable().row();
                dialog.getContentTable().add(new Label(notificationManager.getString("password"), skin));
                dialog.getContentTable().row();
                dialog.getContentTable().add(newPassword).fillX();
                dialog.getContentTable().row();
                dialog.getContentTable().add(new Label(notificationManager.getString("password_confirm"), skin));
                dialog.getContentTable().row();
                dialog.getContentTable().add(confirmPassword).fillX();
                dialog.button(notificationManager.getString("change_password"), true);

                dialog.show(game.getStage());
                closeButton.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });
            }
        });
    }

    /**
     * The per-frame and lifecycle hooks are empty; the widgets live on the game's stage, and
     * nothing in this class draws or clears that stage.
     */
    public void render(float delta) {
    }

    public void resize(int width, int height) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void hide() {
    }

    public void dispose() {
    }

    /**
     * Fixed ratios this screen reports to CustomSizeScreen: 1.4 vertically and 1.2 horizontally.
     */
    @Override
    public float getVerticalResizeRatio() {
        return 1.4f;
    }

    @Override
    public float getHorizontalResizeRatio() {
        return 1.2f;
    }
}
