/*
 * Stores objects of one type as encrypted JSON files, one file per id inside the given directory,
 * and counts reads and writes per id. Each Observable method wraps one of the blocking helpers and
 * runs it only when subscribed. Writes serialise with Gson, encrypt through the CryptoCacheManager
 * singleton into a temporary file and then move that file onto the id's file; reads decrypt the
 * file and parse it into the class given at construction. Until CryptoCacheManager.init has set a
 * key, reads yield null and writes report false.
 */
package co.dorsania.patientio.sdk.cache;

import android.content.Context;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

public class CacheSilo<T> {
    private File mDirectory;
    private File mCacheDirectory;
    private Gson mTranslator;
    private Class<T> mTypeArgumentClass;

    /**
     * Running totals across all ids; per-id counts live in the two maps below. None of them is
     * persisted, so each new CacheSilo starts from zero.
     */
    private int mTotalReads;
    private int mTotalWrites;
    private HashMap<String, Integer> mReadStats;
    private HashMap<String, Integer> mWriteStats;

    /**
     * Construct a new CacheSilo that will store the supplied directory. If the directory does
     * not exist we attempt to create it. The directory shall be a leaf directory.
     */
    public CacheSilo(Context context, File directory, Gson translator, Class<T> reflectionHelper) {
        mTotalReads = 0;
        mTotalWrites = 0;
        mReadStats = new HashMap<>();
        mWriteStats = new HashMap<>();

        mDirectory = directory;
        mTranslator = translator;
        mTypeArgumentClass = reflectionHelper;

        if (!mDirectory.exists()) {
            mDirectory.mkdirs();
        } else {
            if (!mDirectory.isDirectory()) {
                throw new RuntimeException("The supplied directory already exists as a non-directory file");
            }
        }

        mCacheDirectory = context.getCacheDir();
    }

    /**
     * Emits the stored object and completes, or completes without emitting when there is no file
     * or reading fails, since readValue returns null in both cases; the work runs on the
     * subscribing thread.
     */
    public Observable<T> read(final String id) {
        // We make no assumptions here about the necessity for operations to be complete or not, so
        // all operations return Rx Observables
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                T result = readValue(id);
                if (result != null) {
                    subscriber.onNext(result);
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits exactly one Boolean from writeValue, false when serialising, encrypting or moving
     * failed, then completes.
     */
    public Observable<Boolean> write(final String id, final T gsonableObject) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = writeValue(id, gsonableObject);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    public Observable<Boolean> has(final String id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(hasValue(id));
                subscriber.onCompleted();
            }
        });
    }

    public Observable<Boolean> delete(final String id) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(deleteValue(id));
                subscriber.onCompleted();
            }
        });
    }

    //
    // Read/Write Helpers
    //

    public synchronized T readValue(String id) {
        try {
            incrReadCount(id);

            File f = getFileForId(id);
            Timber.d("readValue:" + f.getAbsolutePath());

            if (f.exists()) {
                InputStream rawInputStream = new FileInputStream(f);
                // The file holds encrypted bytes, so decryption sits under the JSON reader and
                // Gson parses plaintext as it streams.
                InputStream decryptedInputStream = CryptoCacheManager.getInstance().decryptStream(rawInputStream);
                JsonReader reader = new JsonReader(new InputStreamReader(decryptedInputStream));
                try {
                    // Gson builds an instance of the class given at construction; any parse or
                    // decryption error reaches the outer catch, is logged, and the method returns
                    // null.
                    return mTranslator.fromJson(reader, mTypeArgumentClass);
                } catch (Exception ex) {
                    throw ex;
                } finally {
                    reader.close();
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "Exception in read");
        }

        return null;
    }

    public synchronized boolean writeValue(String id, T gsonableObject) {
        boolean success = false;

        try {
            // Counted before any work, so failed writes also raise the counts.
            incrWriteCount(id);

            File destFile = getFileForId(id);
            Timber.d("write:" + destFile.getAbsolutePath());

            File path = mCacheDirectory;
            File tmpFile = File.createTempFile("tmp" + id, "");

            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }

            // Serialising to a string first means a Gson failure happens before any bytes reach
            // the temporary file.
            String jsonString = mTranslator.toJson(gsonableObject);

            OutputStream fileOut = new FileOutputStream(tmpFile);
            OutputStream encryptedOut = CryptoCacheManager.getInstance().encryptStream(fileOut);
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(encryptedOut));
            try {
                pw.print(jsonString);
            } catch (Exception ex) {
                throw ex;
            } finally {
                if (pw != null) {
                    // Closing the writer flushes it and closes the cipher stream, which writes the
                    // final cipher block before the file closes; the move below must come after
                    // this.
                    pw.close();
                }
            }

            if (tmpFile != null && tmpFile.exists()) {
                // The id's file is replaced only after the full encrypted content has been
                // written, so a failure while serialising or writing leaves the previous value
                // untouched.
                Files.move(tmpFile, destFile);
            }

            success = true;

        } catch (Exception ex) {
            Timber.e(ex, "Exception in write");
        }

        return success;
    }

    public synchronized boolean deleteValue(String id) {
        File f = getFileForId(id);
        boolean deleted = false;

        if (f != null && f.exists()) {
            f.delete();
            deleted = true;
        }

        return deleted;
    }

    public boolean hasValue(String id) {
        File f = getFileForId(id);

        return (f != null && f.exists());
    }

    private File getFileForId(String id) {
        return new File(mDirectory, id);
    }

    //
    // Stats
    //

    public int getReadCount(String id) {
        return mReadStats.containsKey(id) ? mReadStats.get(id) : 0;
    }

    public int getTotalReads() {
        return mTotalReads;
    }

    public int getWriteCount(String id) {
        return mWriteStats.containsKey(id) ? mWriteStats.get(id) : 0;
    }

    public int getTotalWrites() {
        return mTotalWrites;
    }

    /**
     * Starts a new id at 0 before adding one and moves the total in step; readValue calls it
     * first, so misses and failed reads are counted too.
     */
    private void incrReadCount(String id) {
        if (!mReadStats.containsKey(id)) {
            mReadStats.put(id, 0);
        }

        Integer count = mReadStats.get(id);
        count += 1;

        mTotalReads++;

        mReadStats.put(id, count);
    }

    private void incrWriteCount(String id) {
        if (!mWriteStats.containsKey(id)) {
            mWriteStats.put(id, 0);
        }

        Integer count = mWriteStats.get(id);
        count += 1;

        mTotalWrites++;

        mWriteStats.put(id, count);
    }
}
