/*
 * Building it fills one ServiceMap keyed by class. Other classes fetch their services from that
 * map when they are constructed, so the map must exist before them.
 */
package com.privotec.ttplugins.ttpcore

import android.app.Activity
import com.privotec.adsmanager.TTPAdsManagerImpl
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPConnectivityManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdsManager

/** The start: the service map, with the project's own services and the host app's analytics. */
class TTPServiceManager(activity: Activity, analytics: TTPAnalytics) {
    val serviceMap = ServiceMap()

    init {
        serviceMap.addService(TTPAppInfo::class.java, TTPAppInfo(activity))
        serviceMap.addService(TTPConnectivityManager::class.java, TTPConnectivityManager(activity))
        serviceMap.addService(TTPAnalytics::class.java, analytics)
        // Registered under the interface, so reaching createAdRequest needs a cast to
        // TTPAdsManagerImpl.
        serviceMap.addService(TTPAdsManager::class.java, TTPAdsManagerImpl(serviceMap))
    }

    class ServiceMap {
        private val mServices = HashMap<Class<*>, Any>()

        fun <T : Any> addService(serviceClass: Class<T>, service: T) {
            // Adding again under the same class replaces the earlier service.
            mServices[serviceClass] = service
        }

        // A missing service gives null, so the callers' casts throw.
        @Suppress("UNCHECKED_CAST")
        fun <T> getService(serviceClass: Class<T>): T {
            // The cast is unchecked, so a service of the wrong type fails only where the caller
            // uses it.
            return mServices[serviceClass] as T
        }
    }
}
