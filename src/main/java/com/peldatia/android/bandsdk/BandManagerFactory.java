/*
 * Holds one lazily created BandManager for the whole process. A volatile field with double-checked
 * locking makes concurrent first calls create just one BandManagerImpl.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.log.Logger;
import com.peldatia.android.bandsdk.log.LoggerFactory;

public class BandManagerFactory {
    private static Logger logger = LoggerFactory.getLogger(BandManagerFactory.class);

    private static volatile BandManager bandManager;

    public static BandManager getSingleton() {
        if (bandManager == null) {
            synchronized(BandManager.class) {
                if (bandManager == null) {
                    bandManager = new BandManagerImpl();
                }
            }
        }

        return bandManager;
    }
}
