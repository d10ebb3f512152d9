/*
 * Application object that builds the app's shared services once per process: Fresco first, then
 * the settings, then the forum and account stores. Activities reach these through the public
 * fields, which stay null until onCreate has run.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.manager.AccountStore;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumStore;

/** The app: its settings, the forums it talks to and the saved accounts. */
public final class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumStore forumStore;
    public AccountStore accountStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Java memory and transcoding: Fresco's native code is built for Android devices only.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        // ConfigManager must come before ForumStore, whose constructor reads the module id and
        // forum URL from it.
        configManager = new ConfigManager(this);
        forumStore = new ForumStore(configManager);
        accountStore = new AccountStore(this);
    }
}
