/*
 * Pairs a country name with a Wi-Fi channel number. BandListAdapter uses Country as each row's
 * text.
 */
package com.adapter;

import java.util.Locale;

/**
 * Wifi国家和通道的配置文件
 */

public class WifiChannelBean {
    public String Country;
    public int Channel;

    public WifiChannelBean(String country, int channel) {
        Country = country;
        Channel = channel;
    }

    public WifiChannelBean() {

    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public int getChannel() {
        return Channel;
    }

    public void setChannel(int channel) {
        Channel = channel;
    }

    @Override
    public String toString() {
        // Uses English formatting, with the country left-aligned in 10 characters and the channel
        // left-aligned in 4, followed by a trailing space.
        return String.format(Locale.ENGLISH, "Country:%-10s Channel:%-4d ", Country, Channel);
    }
}
