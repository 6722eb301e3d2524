package com.renrorio.travel.beans;

/**
 * One goods of an order being made. OrderItemAdapter keeps a list of them; no member is read yet.
 */
public class MakeOrder {
}
