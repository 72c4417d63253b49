/*
 * Two-valued label that tells a player apart from an opponent.
 */
package com.evvavo.blobbyvolley.conadapters.multi.data;

public enum Side
{
    PLAYER,
    OPPONENT
}
