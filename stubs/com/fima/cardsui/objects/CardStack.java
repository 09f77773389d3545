package com.fima.cardsui.objects;

// Stand-in for the CardsUI library's CardStack (only constructed)
public class CardStack {
}
