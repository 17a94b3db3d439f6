/*
 * A MediaController whose hide does nothing, so shown controls stay on screen.
 */
package com.cyrazo.licensedmp3downloader;

import android.content.Context;
import android.widget.MediaController;

public class MusicController extends MediaController {

    public MusicController(Context c){
        super(c);
    }

    @Override
    public void hide(){}
}
