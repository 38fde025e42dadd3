/*
 * Holds the activity that ads fetch from the service map to load and show.
 */
package com.privotec.ttplugins.ttpcore.common

import android.app.Activity

class TTPAppInfo(val activity: Activity)
