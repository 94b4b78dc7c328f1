/*
 * Sets up the ADMS analytics library and reports video playback to it through the library's shared
 * instances. configureAppMeasurement runs first with a Context: it reads the report suite and
 * server from default shared preferences, then maps media context data to report variables and
 * events. After that, startVideo opens a title and plays it, playVideo and stopVideo mark resumes
 * and pauses at a position, and endVideo stops and closes the title.
 */
package com.amazon.tv.csapp.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.mediameasurement.ADMS_MediaMeasurement;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Constants;
import com.amazon.tv.csapp.util.Logger;

import java.util.Hashtable;

/**
 * Provides methods to track media and page views.
 */
public class TrackingHelper {
	
    public static void configureAppMeasurement(Context context)
    {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);

        // Server endpoints are initialised before the preferences are read; both keys are prefixed
        // with CSAPP_SERVICE_KEY, and each falls back to its default when unset.
        CSAppSettings.getInstance().initServerEndpoints();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String rsid = preferences.getString(Constants.CSAPP_SERVICE_KEY + Constants.SETTING_KEY_ADMS_RSID, "REPORT_SUITE_ID");
        String admserver = preferences.getString(Constants.CSAPP_SERVICE_KEY + Constants.SETTING_KEY_ADMS_SERVER, "analytics-collector.example");
        Logger.i(TrackingHelper.class,"Configs : "+ rsid  + " , "+admserver);

        measurement.configureMeasurement(rsid, admserver);

        configureMediaMeasurement();
    }

    private static void configureMediaMeasurement() {
        ADMS_MediaMeasurement mediaMeasurement = ADMS_MediaMeasurement.sharedInstance();
        // Optional <Key,Value> mapping to context data
        // Event data is extracted from the measurement using these mappings
        Hashtable<String, Object> mapping = new Hashtable<String, Object>();
        //TODO check if naming should account for patterns
        mapping.put("a.media.name", "eVar19,prop19");
        mapping.put("a.media.segment", "eVar20");
        mapping.put("a.contentType", "eVar21");
        mapping.put("a.media.timePlayed", "event8");  //cumulative time content viewed in sec
        mapping.put("a.media.view", "event9");        // a video view
        mapping.put("a.media.segmentView", "event11");       // a video segment view
        mapping.put("a.media.complete", "event10");   //complete content view

        // Milestone events at 25%, 50% and 75%
        Hashtable<String, Object> milestoneMap = new Hashtable<String, Object>();
        milestoneMap.put("25", "event23");
        milestoneMap.put("50", "event24");
        milestoneMap.put("75", "event25");
        // The nested map sits under a.media.milestones, so reaching 25, 50 or 75 percent maps to
        // event23, event24 or event25 respectively.
        mapping.put("a.media.milestones", milestoneMap);
        mediaMeasurement.contextDataMapping = mapping;

        mediaMeasurement.trackMilestones = "25,50,75";   // use standard milestones, at 25%,50%,75%
        mediaMeasurement.segmentByMilestones = true;
        mediaMeasurement.segmentByOffsetMilestones = true; //track at predefined intervals
        // The track list names every event number used in the mapping and milestone map above.
        mediaMeasurement.track("event8,event9,event11,event10,event23,event24,event25");
    }


    /**
     * movieLength goes to open as the title's length, and movieStartTime becomes the position of
     * the first play call.
     */
    public static void startVideo(String title, double movieStartTime, double movieLength)
    {
        Logger.i(TrackingHelper.class,"startVideo : "+title+","+movieStartTime);

        ADMS_MediaMeasurement mediaMeasurement = ADMS_MediaMeasurement.sharedInstance();
        // Set up the data for open call
        mediaMeasurement.open(title, movieLength,CSAppSettings.VIDEO_PLAYER_NAME);
        //Play called 
        playVideo(title,movieStartTime);
        

    }

    /**
     * time is the playback position given to play for a title already opened by startVideo.
     */
    public static void playVideo(String title, double time)
    {
        Logger.i(TrackingHelper.class,"playVideo : "+title+","+time);

        ADMS_MediaMeasurement mediaMeasurement = ADMS_MediaMeasurement.sharedInstance();
        // Call play
        mediaMeasurement.play(title, time);

    }
    public static void stopVideo(String title, double time)
    {
        Logger.i(TrackingHelper.class,"stopVideo : "+title+","+time);

        ADMS_MediaMeasurement mediaMeasurement = ADMS_MediaMeasurement.sharedInstance();
        // Call stop
        mediaMeasurement.stop(title, time);

    }
    /**
     * stopVideo runs before close, so the final position is reported and logged while the title is
     * still open.
     */
    public static void endVideo(String title, double time)
    {
        Logger.i(TrackingHelper.class,"endVideo : "+title+","+time);
        ADMS_MediaMeasurement mediaMeasurement = ADMS_MediaMeasurement.sharedInstance();
        // Call Stop
        stopVideo(title,time);
        // Call Close
        mediaMeasurement.close(title);

    }
}
