/*
 * Empty subclass of ActBasic that adds no behaviour of its own.
 */
package com.activity;

public class ActIntro extends ActBasic {
}
