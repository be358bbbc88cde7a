/*
 * Pairs a discard flag with the card it concerns; both fields are public and set by the
 * constructor.
 */
package com.lanleria.mcardbase.domain;

public class IAResult
{
    public boolean IsDiscard;
    public Card PlayCard;

    public IAResult(boolean isDiscard, Card playCard)
    {
        IsDiscard = isDiscard;
        PlayCard = playCard;
    }
}
