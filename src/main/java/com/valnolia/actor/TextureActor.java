package com.valnolia.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Square of the games: draws its texture at its position and size.
 */
public class TextureActor extends Actor {

    private Texture texture;

    /**
     * Starts at the texture's pixel size; draw stretches the texture to whatever size is set
     * later.
     */
    public TextureActor(Texture texture) {
        this.texture = texture;
        setSize(texture.getWidth(), texture.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(texture, getX(), getY(), getWidth(), getHeight());
    }
}
