/*
 * Looks up the Google advertising ID by binding to the Google Play services identifier service,
 * and caches the result in mGaid. getGaid answers from the cache when it is set; otherwise it
 * queues initGaid on a single-thread executor. That task binds with a fresh AdvertisingConnection
 * and blocks until the connection hands over the IBinder. It then reads the ID through
 * AdvertisingInterface.getId with a raw Parcel transaction, reports it to the callable and
 * unbinds. The blocking wait runs on the executor thread, which leaves the main thread free to
 * deliver the binding callback.
 */
package com.pritatix.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pritatix.sdk.callback.Callable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class AdvertisingIdUtil {
    private PackageManager mPackageManager;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * volatile because the executor thread writes it and getGaid reads it on the caller's thread.
     */
    private volatile String mGaid;

    private AdvertisingIdUtil() {

    }

    public static AdvertisingIdUtil getInstance() {
        return AdvertisingIdUtilHolder.INSTANCE;
    }

    /**
     * 异步获取谷歌广告id
     */
    public void getGaid(final Context context, final Callable<String> callable) {
        // With a cached value the callable runs synchronously on the calling thread; otherwise it
        // runs later on the executor thread. Calls made before the first lookup finishes each
        // queue a lookup of their own.
        if (PreCheck.isAnyBlank(mGaid)) {
            initGaid(context, callable);
        } else {
            if (callable != null) {
                callable.call(mGaid);
            }
        }
    }

    private void initGaid(final Context context, final Callable<String> callable) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isBindService = false;
                // Each bind gets its own connection and binder, so no binder is left in a full
                // queue and a dead one is not kept.
                AdvertisingConnection connection = new AdvertisingConnection();
                try {
                    // The PackageManager comes from the first context and is reused by later
                    // lookups.
                    if (mPackageManager == null) {
                        mPackageManager = context.getPackageManager();
                    }
                    // Throws NameNotFoundException when the Play Store package is absent; the
                    // catch then skips binding, and the callable still gets the current mGaid,
                    // which may be null.
                    mPackageManager.getPackageInfo("com.android.vending", 0);
                    Intent intent = new Intent(
                            "com.google.android.gms.ads.identifier.service.START");
                    intent.setPackage("com.google.android.gms");
                    isBindService = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    // getBinder blocks in queue.take until onServiceConnected delivers the
                    // service.
                    if (isBindService) {
                        mGaid = new AdvertisingInterface(connection.getBinder()).getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including failures, and before unbinding, so callers
                    // must accept a null value.
                    if (callable != null) {
                        callable.call(mGaid);
                    }
                    if (isBindService) {
                        context.unbindService(connection);
                    }
                }
            }
        });
    }


    private static final class AdvertisingConnection implements ServiceConnection {
        boolean retrieved = false;
        /**
         * Capacity 1: the connection holds one binder; a second put would block until take removes
         * the first.
         */
        private final LinkedBlockingDeque<IBinder> queue = new LinkedBlockingDeque<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        /**
         * One-shot: a second call throws IllegalStateException.
         */
        public IBinder getBinder() throws InterruptedException {
            if (this.retrieved) {
                throw new IllegalStateException();
            }
            this.retrieved = true;
            return this.queue.take();
        }
    }

    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * Writes the interface token, sends transaction 1, and lets readException rethrow any
         * remote error into the catch. Returns the reply string, or null on any failure; both
         * parcels are recycled in every case.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                try {
                    return reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return null;
        }
    }

    private static class AdvertisingIdUtilHolder {
        private static final AdvertisingIdUtil INSTANCE = new AdvertisingIdUtil();
    }
}
