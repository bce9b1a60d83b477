/*
 * Player entry point that rewrites its own intent before VideoViewBuffer starts. It takes the id
 * and name from whichever cell type came in, then adds the remote URI, the local URI and the live
 * flag. It also broadcasts a music pause action.
 */
package com.raldelor.client.player;

import android.content.Intent;
import android.os.Bundle;

import com.raldelor.client.AppConfig;
import com.raldelor.client.data.ListCellVedio;
import com.raldelor.client.data.ListCellVideo;

/**
 * The player the lists start: turns their intent (a "vedio" cell, or a downloaded file as the
 * data with "mVedioName") into the extras VideoViewBuffer reads, and pauses the FM music.
 */
public class VideoActivity extends VideoViewBuffer {

    @Override
    public void onCreate(Bundle icicle) {
        Intent intent = getIntent();
        Object cell = intent.getSerializableExtra("vedio");
        int vid = 0;
        String name = intent.getStringExtra("mVedioName");
        // With no cell, as for a downloaded file, vid stays 0 and the name comes from
        // "mVedioName".
        if (cell instanceof ListCellVideo) {
            vid = ((ListCellVideo) cell).aid;
            name = ((ListCellVideo) cell).title;
        } else if (cell instanceof ListCellVedio) {
            vid = ((ListCellVedio) cell).getVid();
            name = ((ListCellVedio) cell).getName();
        }
        intent.putExtra("vid", vid);
        intent.putExtra("vedioName", name);
        intent.putExtra("vedioRemoteUri", AppConfig.getVedioPlayUrl(vid));
        intent.putExtra("vedioLocalUri", intent.getData() == null ? "" : intent.getDataString());
        intent.putExtra("isLive", false);
        sendBroadcast(new Intent("com.raldelor.lol.MUSIC").putExtra("action", "pause"));
        // Runs after the extras are in place, so the superclass's onCreate already sees them.
        super.onCreate(icicle);
    }
}
