// Stand-in for AIHelp's OnMessageCountArrivedCallback (not the real library).
package net.aihelp.ui.listener;

public interface OnMessageCountArrivedCallback {

    void onMessageCountArrived(int msgCount);
}
