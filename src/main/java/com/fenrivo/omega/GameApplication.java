/*
 * Starts the application, first forcing AsyncTask to load and then turning on crash reporting with
 * the settings in the class annotation.
 */
package com.fenrivo.omega;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formUri = "http://crash-reports.example:5984/acra-omega/_design/acra-storage/_update/report", formUriBasicAuthLogin = "acra", formUriBasicAuthPassword = "<ACRA_PASSWORD>", httpMethod = HttpSender.Method.PUT, reportType = HttpSender.Type.JSON)
public class GameApplication extends Application {

	@Override
	public void onCreate() {
		try {
			// Loads AsyncTask while still on the main thread at startup, so its static setup
			// happens there; any error is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		// ACRA.init runs before super.onCreate, so crash reporting is active from the start of
		// application creation.
		ACRA.init(this);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
