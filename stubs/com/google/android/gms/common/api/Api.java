// Stand-in for Google Play services' Api (play-services-base): only names the API a client is built
// with. The real client only talks to the Play services app on a device.
package com.google.android.gms.common.api;

public class Api {
}
