// Stand-in for the Facebook Audience Network SDK's AdError (ad services are not rebuilt); the stand-ins never report one.
package com.facebook.ads;

public class AdError {}
