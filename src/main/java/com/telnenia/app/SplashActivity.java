/*
 * Plays a staggered entrance animation, and checks for an app update through a lazily created
 * shared update component. The update-info request either fails at once when the service has no
 * handler, or is posted onto that handler and completes later through a TaskCompletionSource. Both
 * outcomes are delivered to listeners on the main thread. onActivityResult starts the check again
 * when request 999 does not come back OK.
 */
package com.telnenia.app;

import core.ActivityRunnable;

import app.bridge.SplashContinuation;
import app.bridge.TransportTask;

import component.UpdateComponent;

import update.UpdateComponentHolder;
import update.PlayCoreManager;
import update.PlayCoreContext;
import update.UpdateRequest;
import update.AppUpdateService;

import service.TaskProvider;
import service.UpdateHandler;
import service.PlayLogger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executor;

import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import errors.InstallFailureException;

public final class SplashActivity extends AppCompatActivity {

    /**
     * The result arrives asynchronously as a Task. Success goes to a continuation holding the
     * manager and this activity, and failure goes to a listener holding this activity.
     */
    public final void checkForAppUpdate() {
        UpdateComponent component;
        // Lazily creates the shared update component
        synchronized (UpdateComponentHolder.class) {
            // The check and the creation happen under the class lock, so concurrent callers end up
            // sharing one instance.
            if (UpdateComponentHolder.instance == null) {
                Context applicationContext = getApplicationContext();
                // The application context is preferred so the shared component does not hold this
                // activity. The activity is used only if that context is null.
                PlayCoreContext playCoreContext = new PlayCoreContext(applicationContext == null ? this : applicationContext);
                UpdateComponentHolder.instance = new UpdateComponent(playCoreContext);
            }
            component = UpdateComponentHolder.instance;
        }
        PlayCoreManager updateManager = (PlayCoreManager) ((TaskProvider) component.managerProvider).get();
        String packageName = updateManager.context.getPackageName();
        PlayLogger logger = AppUpdateService.logger;
        AppUpdateService updateService = updateManager.service;
        UpdateHandler updateHandler = updateService.updateHandler;
        Task appUpdateInfoTask;
        if (updateHandler == null) {
            // The update service is unavailable, so the request fails right away
            Object[] args = {-9};
            // The isLoggable check skips formatting the message when ERROR logging is off for the
            // "PlayCore" tag. In both cases the returned task fails with code -9.
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", PlayLogger.format(logger.prefix, "onError(%d)", args));
            }
            appUpdateInfoTask = Tasks.forException(new InstallFailureException(-9));
        } else {
            logger.log("requestUpdateInfo(%s)", packageName);
            // The task from this source stays pending until the posted request sets its result or
            // exception.
            TaskCompletionSource taskSource = new TaskCompletionSource();
            UpdateRequest request = new UpdateRequest(updateService, taskSource, packageName, taskSource);
            UpdateRequest postedRequest = new UpdateRequest(updateHandler, taskSource, taskSource, request);
            // The request runs later on the handler's thread, so appUpdateInfoTask is normally not
            // yet complete when the listeners are attached.
            updateHandler.getHandler().post(postedRequest);
            appUpdateInfoTask = taskSource.getTask();
        }
        SplashContinuation continuation = new SplashContinuation(updateManager, this);
        TransportTask successListener = new TransportTask(1, continuation);
        // Running the listeners on the main thread lets them touch this activity's views and start
        // activities.
        Executor mainExecutor = TaskExecutors.MAIN_THREAD;
        appUpdateInfoTask.addOnSuccessListener(mainExecutor, successListener);
        appUpdateInfoTask.addOnFailureListener(mainExecutor, new TransportTask(2, this));
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for request 999, including a cancel, repeats the update
        // check.
        if (requestCode == 999 && resultCode != RESULT_OK) {
            this.checkForAppUpdate();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        View logo = this.findViewById(R.id.splash_logo);
        View title = this.findViewById(R.id.splash_text);
        View tagline = this.findViewById(R.id.tv_tagline);
        View progress = this.findViewById(R.id.progress_loader);

        View footerText = this.findViewById(R.id.footer_text);
        // Timeline in ms: logo 0–1000, title 400–1200, tagline 600–1400 (ending at alpha 0.6),
        // footer 800–1600, and loader 1000–1500. The loader's end action then runs
        // ActivityRunnable with code 2.
        logo.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(1000L).setInterpolator(new AnticipateOvershootInterpolator()).start();
        title.animate().alpha(1.0f).translationY(0.0f).setDuration(800L).setStartDelay(400L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        tagline.animate().alpha(0.6f).translationY(0.0f).setDuration(800L).setStartDelay(600L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        footerText.animate().alpha(1.0f).setDuration(800L).setStartDelay(800L).start();
        progress.animate().alpha(1.0f).setDuration(500L).setStartDelay(1000L).withEndAction(new ActivityRunnable(2, this)).start();
    }
}
