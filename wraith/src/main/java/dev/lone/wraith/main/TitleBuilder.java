/*
 * Collects a title's text, type, scale and three display durations in a fluent chain, starting
 * from fixed defaults. build turns them into a TitleMessage with the type as a lower-case name and
 * each duration in milliseconds. send builds that message once and delivers it to each given
 * player through the client manager.
 */
package dev.lone.wraith.main;

import java.time.Duration;

import org.bukkit.entity.Player;

public final class TitleBuilder
{
    private final String text;

    private TitleType type;
    private float scale;
    private Duration fadeIn, stay, fadeOut;

    public static TitleBuilder create(String text, TitleType type)
    {
        return new TitleBuilder(text, type);
    }

    public static TitleBuilder createDefault(String text)
    {
        return create(text, TitleType.TITLE);
    }

    private TitleBuilder(String text, TitleType type)
    {
        this.text = text;
        this.type = type;

        // Defaults are normal scale, a 1.5 s fade-in, then 0.5 s on screen and 0.5 s to fade out.
        scale = 1f;
        fadeIn = Duration.ofMillis(1500);
        stay = Duration.ofMillis(500);
        fadeOut = Duration.ofMillis(500);
    }

    public TitleBuilder setType(TitleType type)
    {
        this.type = type;
        return this;
    }

    public TitleBuilder setScale(float scale)
    {
        this.scale = scale;
        return this;
    }

    public TitleBuilder setFadeIn(Duration fadeIn)
    {
        this.fadeIn = fadeIn;
        return this;
    }

    public TitleBuilder setStay(Duration stay)
    {
        this.stay = stay;
        return this;
    }

    public TitleBuilder setFadeOut(Duration fadeOut)
    {
        this.fadeOut = fadeOut;
        return this;
    }

    public TitleMessage build()
    {
        return new TitleMessage
                (
                        type.name().toLowerCase(),
                        text,
                        scale,
                        fadeIn.toMillis(),
                        stay.toMillis(),
                        fadeOut.toMillis()
                );
    }

    /**
     * One message is built and shared by all recipients; with no players nothing is sent, and the
     * built message is returned either way.
     */
    public TitleMessage send(Player... players)
    {
        TitleMessage titleMessage = build();
        for (Player player : players)
        {
            LunarClientManager.getInstance().sendLunarMessage(player, titleMessage);
        }
        return titleMessage;
    }
}
