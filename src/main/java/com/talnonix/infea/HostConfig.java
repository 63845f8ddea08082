/*
 * Loads the server addresses from string resources and turns each entry of the hosts array, one
 * per tab page, into a full URL by prefixing base_host.
 */
package com.talnonix.infea;

import android.content.Context;

/** The app's settings (MainActivity.config), read from res/values/strings.xml. */
public class HostConfig {
    public String base_host;
    public String fblogin_host;
    public String[] hosts;

    HostConfig(Context context) {
        base_host = context.getString(R.string.base_host);
        fblogin_host = context.getString(R.string.fblogin_host);
        hosts = context.getResources().getStringArray(R.array.hosts);
        for (int i = 0; i < hosts.length; i++)
            hosts[i] = base_host + hosts[i];
    }
}
