/*
 * Callback that AppsFlyer calls with the campaign name from conversion data.
 */
package com.renririx.biathlonmania;

public interface CampaignHandler {
    void handle(String campaign);
}
