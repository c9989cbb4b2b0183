package com.velnovex.DangdutMP3Terbaru2020Offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Does under Robolectric what Android does for the app: Robolectric only records started and
 * bound services, so this builds each started service, hands it the recorded intents, runs an
 * IntentService's work on the calling thread, answers bindings with the service's own onBind
 * result, and runs AsyncTasks and the main looper until all is done. Used by the launcher and the
 * tests alike.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final PausedExecutorService background = new PausedExecutorService();
    /** Robolectric records a binding as a start too: these are not handed on. */
    private final Set<Intent.FilterComparison> bindings = new HashSet<>();
    private int startId;

    Host() {
        // A new process: no receivers are left from the last one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Creates the service, as a binding with BIND_AUTO_CREATE does, and gives every later
     * bindService for it the service's own onBind result. Returns the service that its binder
     * hands out.
     */
    <T extends Service> T bind(Class<T> type) {
        Intent intent = new Intent(app, type);
        ServiceBinder<?> binder = (ServiceBinder<?>) service(intent).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        bindings.add(new Intent.FilterComparison(intent));
        return type.cast(binder.getService());
    }

    /**
     * The running instance of the service, or null.
     */
    <T extends Service> T running(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        return controller != null ? type.cast(controller.get()) : null;
    }

    private Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (controller.get() instanceof IntentService) {
                // Its worker thread's part is done by serve on the calling thread.
                ((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).quit();
            }
            running.put(name, controller);
        }
        return controller.get();
    }

    /**
     * Until nothing is left: runs the main looper and AsyncTasks, then hands every service start
     * recorded so far to its service's onStartCommand, then runs the IntentServices' work for
     * them in order, and destroys those IntentServices, as each stops itself when its queue is
     * empty.
     */
    void serve() {
        for (;;) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() > 0) {
                continue;
            }
            List<Intent> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (!bindings.contains(new Intent.FilterComparison(intent))) {
                    started.add(intent);
                }
            }
            if (started.isEmpty()) {
                return;
            }
            for (Intent intent : started) {
                service(intent).onStartCommand(intent, 0, ++startId);
            }
            for (Intent intent : started) {
                Service service = service(intent);
                if (service instanceof IntentService) {
                    ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
                }
            }
            for (Intent intent : started) {
                ServiceController<? extends Service> controller = running.get(intent.getComponent().getClassName());
                if (controller != null && controller.get() instanceof IntentService) {
                    controller.destroy();
                    running.remove(intent.getComponent().getClassName());
                }
            }
        }
    }

    /**
     * Starts a service as Context.startService does.
     */
    void start(Intent intent) {
        app.startService(intent);
        serve();
    }

    /**
     * The cache map saved in the app's private file fileName.
     */
    AudioCacheMap readCache(String fileName) throws IOException {
        AudioCacheMap map = new AudioCacheMap(10, null);
        try (InputStream in = app.openFileInput(fileName)) {
            map.read(in);
        }
        return map;
    }

    /**
     * Records the local broadcasts with the given actions from now on.
     */
    List<Intent> record(String... actions) {
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }
}
