/*
 * Runs the account registration screen: a form with a username field, two agreement checkboxes
 * with help buttons, a portrait button that opens a hero picker, and a register button. When
 * shown, it asks the server for the hero catalogue over a short-lived kryonet client, and the
 * reply fills characters and racesAvailable on the render thread. Picking a hero sets race and
 * look and puts that hero's image on the portrait button. Registering sends the login, a generated
 * password, race and look over a second short-lived client; on an OK reply it saves those settings
 * locally and switches to GameScreen.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.fenrivo.mmo.RegisterUnitDrawable;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.PasswordGenerator;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class MMORTSRegisterScreen extends CustomSizeScreen {
    private final MMOGame game;
    /**
     * Both stay null until a hero is picked in chooseClass; the register button checks look to
     * decide whether to open the picker instead of registering.
     */
    private String race = null;
    private String look = null;
    /**
     * Null until the server's catalogue reply is applied; racesAvailable decides which races may
     * be picked, while characters maps each race key to its hero names.
     */
    private ArrayList<String> racesAvailable;
    private HashMap<String, ArrayList<String>> characters;
    /**
     * Built in show and restyled with the chosen hero's image, so it doubles as a preview of the
     * current selection.
     */
    private ImageButton logoButton;

    MMORTSRegisterScreen(MMOGame game) {
        this.game = game;
    }

    @Override
    public void show() {
        final Skin skin = game.getSkin();
        Table registerGrid = new Table(skin);
        registerGrid.setBackground("frame");
        Table gridTable = new Table(skin);
        gridTable.setFillParent(true);
        gridTable.setBackground(getBackground());
        game.getStage().addActor(gridTable);

        // In a vertical layout the logo sits above the form in gridTable; otherwise it goes inside
        // registerGrid below the rules (see the isVertical branch further down).
        String background = isVertical() ? "player_blank" : "player_blank_small";
        Drawable drawable = skin.getDrawable(background);
        logoButton = new ImageButton(drawable);
        if (isVertical()) {
            gridTable.add(logoButton).padTop(60);
            gridTable.row().pad(5, 0, 5, 0);
        }
        gridTable.add(registerGrid).fillX();
        final ImageButton cancelButton = new ImageButton(skin);
        final TextField loginTextField = new TextField("", skin);
        loginTextField.setMaxLength(10);
        Label loginLabel = new Label(game.getString("username"), skin);
        final TextButton registerButton = new TextButton(game.getString("register_button"), skin, "button_0");

        Label rulesLabel = new Label(game.getString("accept_rules_caption"), skin);

        Table usernameGrid = new Table(skin);
        usernameGrid.add(loginLabel).align(Align.bottomLeft).expand().pad(4);
        usernameGrid.add(cancelButton).align(Align.right);
        final ImageButton rulesButton = new ImageButton(skin, "question");
        final ImageButton privacyButton = new ImageButton(skin, "question");

        Table rulesGrid = new Table(skin);
        rulesGrid.add(rulesLabel).align(Align.left).expand();
        rulesGrid.row();

        Table rulesCheckGrid = new Table(skin);
        final CheckBox rulesCheckbox = new CheckBox(game.getString("game_rules"), skin);
        final CheckBox privacyCheckbox = new CheckBox(game.getString("privacy_policy"), skin, "b");
        rulesCheckbox.getLabel().setFontScale(0.8f);
        privacyCheckbox.getLabel().setFontScale(0.8f);
        rulesCheckGrid.add(rulesCheckbox).align(Align.left).expand().pad(4);
        rulesCheckGrid.add(rulesButton);
        rulesCheckGrid.row();
        rulesCheckGrid.add(privacyCheckbox).align(Align.left).expand().pad(4);
        rulesCheckGrid.add(privacyButton);
        rulesGrid.add(rulesCheckGrid).growX();

        registerGrid.add(usernameGrid).growX();
        registerGrid.row().pad(2, 0, 2, 0);
        registerGrid.add(loginTextField).fillX().uniformX();
        registerGrid.row().pad(2, 0, 2, 0);

        // A click on the portrait opens the same picker the register button falls back to when no
        // hero is chosen yet.
        logoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                chooseClass();
            }
        });

        if (!isVertical()) {
            registerGrid.add(rulesGrid).fillX().uniformX();
            registerGrid.row().pad(5, 0, 5, 0);
            registerGrid.add(logoButton);
        } else {
            registerGrid.add(rulesGrid).fillX().uniformX().pad(0, 0, 12, 0);
        }

        gridTable.row().pad(10, 0, 0, 0);
        gridTable.add(registerButton).fillX();
        registerButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Checks run in order: hero chosen, then both agreements ticked, then a non-empty
                // trimmed login; only when all hold is a request sent.
                if (look != null) {
                    if (rulesCheckbox.isChecked() && privacyCheckbox.isChecked()) {
                        String loginNew = loginTextField.getText().trim();
                        // The builder enables digits, lower and upper case and is asked for length
                        // 8; the player never types a password, and this one is saved locally only
                        // after the server accepts the registration.
                        String passwordNew = new PasswordGenerator.PasswordGeneratorBuilder()
                                .useDigits(true).useLower(true).useUpper(true)
                                .build().generate(8);
                        if (!loginNew.isEmpty()) {
                            registerNewUser(loginNew, passwordNew, race, look);
                        }
                    } else {
                        game.getNotificationManager().showNotification(game.getStage(), "please_accept_rules");
                    }
                } else {
                    chooseClass();
                }
            }
        });
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Cancel leaves for a newly built MainMenuScreen.
                game.setScreen(new MainMenuScreen(game));
            }
        });
        rulesButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(ClientGS.settings.GAME_RULES);
            }
        });
        privacyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(ClientGS.settings.PRIVACY_POLICY);
            }
        });
        // The catalogue is requested on every show; until its reply is applied, chooseClass
        // returns without opening anything.
        getAvailableCharacters();
    }

    /**
     * Builds a new dialog on each call: for each race, a label and a grid of hero buttons inside a
     * 400-pixel-high scroll pane.
     */
    private void chooseClass() {
        if (characters == null) return;
        final Skin skin = game.getSkin();
        final Dialog classGrid = new Dialog("", skin);
        ImageButton close = new ImageButton(skin);
        classGrid.getContentTable().add(close).align(Align.right);
        classGrid.getContentTable().row();
        Table classTable = new Table();
        ScrollPane pane = new ScrollPane(classTable, skin);
        pane.setVariableSizeKnobs(false);
        pane.setScrollbarsVisible(true);
        pane.setFadeScrollBars(false);
        classGrid.getContentTable().add(pane).height(400).prefWidth(450);
        // Races come out in HashMap key order, so their order in the dialog is not fixed.
        for (final String race : characters.keySet()) {
            final Label raceLabel = new Label(game.getString("race_" + race), game.getSkin());
            classTable.row();
            classTable.add(raceLabel).align(Align.center);
            // Races not in racesAvailable are still listed, with a red label; clicking one of
            // their heroes only shows a notification.
            if (!racesAvailable.contains(race)) {
                raceLabel.setColor(Color.RED);
            }
            classTable.row();
            Table heroTable = new Table(game.getSkin());
            classTable.add(heroTable);
            int index = 0;
            for (final String heroName : characters.get(race)) {
                final ImageButton heroImage = addCharacter(heroName);
                heroTable.add(heroImage);
                ChangeListener changeListener = new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        if (racesAvailable.contains(race)) {
                            // The loop variable race shadows the field, so the qualified name is
                            // needed to store the selection on the screen.
                            MMORTSRegisterScreen.this.race = race;
                            // The button's name is the full hero name that addCharacter set,
                            // including any "&"-joined parts.
                            MMORTSRegisterScreen.this.look = heroImage.getName();
                            // A fresh button is built so the portrait gets its own drawable, and
                            // its style is copied rather than shared with the dialog's button.
                            ImageButton classImage = addCharacter(heroName);
                            logoButton.setStyle(new ImageButton.ImageButtonStyle(classImage.getStyle()));
                            classGrid.hide();
                        } else {
                            game.getNotificationManager().showNotification(game.getStage(),
                                    "too_many_of_that_race");
                        }

                    }
                };
                heroImage.addListener(changeListener);
                index++;
                // Lays heroes two per row: with five heroes, rows are broken after the 2nd and
                // 4th, giving rows of 2, 2 and 1.
                if (index % 2 == 0) {
                    heroTable.row();
                }
            }
        }
        classGrid.show(game.getStage());
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                classGrid.hide();
            }
        });
    }

    /**
     * A hero name may join several layer names with "&"; each becomes one texture in the drawable.
     * For "knight&knight_hat", both layers use texture pack "knight", with atlas regions "knight"
     * and "knight_hat".
     */
    private ImageButton addCharacter(String heroName) {
        TextureInfo info = new TextureInfo();
        info.initTexture(0);
        for (String name : heroName.split("&")) {
            TexturePack texturePack = TexturePack.getTexture(name.replace("_hat", ""));
            texturePack.setPrivateData(game.getObjectsAtlas().findRegions(name));
            info.addTexture(texturePack);
        }
        RegisterUnitDrawable drawable = new RegisterUnitDrawable(info);
        // Minimum size 160 keeps each button 160 by 160 at least, in the picker and on the
        // portrait button.
        float size = 160;
        drawable.setMinWidth(size);
        drawable.setMinHeight(size);
        final ImageButton classImage = new ImageButton(drawable);
        classImage.setName(heroName);
        return classImage;
    }

    private void registerNewUser(final String login, final String password, final String race, final String look) {
        // Kryonet buffers: 8 KB for writing and 2 KB for one serialized object, with only the
        // initial-handshake packet types registered.
        final Client clientInitial = new Client(8 * 1024, 2 * 1024, ClientGS.getSerialization(InitialNetwork.packetTypes));
        clientInitial.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                // Kryonet calls this on its own update thread, so every UI and settings change
                // below is posted to the render thread.
                if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
                    L.d("on register response");
                    if (((InitialNetwork.PacketRegisterUserResponse) object).status == InitialNetwork.RegisterStatus.OK) {
                        L.d("registered!");
                        Gdx.app.postRunnable(() -> {
                            FilesManager fileManager = game.getFileManager();
                            fileManager.saveSetting("login", login);
                            fileManager.saveSetting("password", password);
                            fileManager.saveSetting("look", look);
                            game.getNotificationManager().showNotification(game.getStage(), "registration_successful");
                            game.setScreen(new GameScreen(game, login, password));
                        });
                    } else {
                        Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(),
                                "registration_unsuccessful"));
                    }
                    // The client is stopped after any register response, accepted or not, so each
                    // attempt uses one connection.
                    clientInitial.stop();
                }
            }
        });
        // start must come before connect; connect blocks for up to 4500 ms, so it runs on a
        // separate thread to keep the UI responsive.
        clientInitial.start();
        new Thread(() -> {
            try {
                clientInitial.connect(4500, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                L.d("send register " + login);
                clientInitial.sendTCP(new InitialNetwork.PacketRegisterUserV3(login, password, race, look));
            } catch (IOException e) {
                clientInitial.stop();
                Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(),
                        "server_connection_problem"));
            }
        }).start();
    }

    /**
     * Same one-shot connection pattern as registration with larger buffers (32 KB write, 8 KB
     * object). The result is stored, on the render thread, in fields that chooseClass reads.
     */
    private void getAvailableCharacters() {
        final Client clientInitial = new Client(32 * 1024, 8 * 1024, ClientGS.getSerialization(InitialNetwork.packetTypes));
        clientInitial.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                // Only the catalogue packet is handled; posting the assignment means chooseClass,
                // which runs on the render thread, reads both fields set together.
                if (object instanceof InitialNetwork.PacketListAvailableCharacters) {
                    InitialNetwork.PacketListAvailableCharacters characters = (InitialNetwork.PacketListAvailableCharacters) object;
                    Gdx.app.postRunnable(() -> {
                        MMORTSRegisterScreen.this.characters = characters.characters;
                        MMORTSRegisterScreen.this.racesAvailable = characters.racesAvailable;
                    });
                    clientInitial.stop();
                }
            }
        });
        clientInitial.start();
        new Thread(() -> {
            try {
                clientInitial.connect(4500, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                clientInitial.sendTCP(new InitialNetwork.PacketGetAvailableCharacters());
            } catch (IOException e) {
                clientInitial.stop();
                Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(),
                        "server_connection_problem"));
            }
        }).start();
    }

    /**
     * Draws nothing itself; the widgets added to the game's stage in show carry the screen.
     */
    @Override
    public void render(float delta) {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }

}
