/*
 * Abstract PlugBase subtype whose event hooks all have empty bodies, so a subclass overrides only
 * the events it handles and the other calls do nothing.
 */
package com.pritatix.sdk.plug.base;

import com.pritatix.sdk.callback.Callable;

public abstract class MonitorPlug extends PlugBase {

    public void login(String data) {}
    public void logout(String data) {}
    public void pay(String data) {}
    public void register(String data) {}
    public void quit(String data) {}
    public void getData(String data, Callable callback) {}
    public void eventReport(String eventKey,String eventValue){}
}
