/*
 * Each invocation reads activity.defaultViewModelProviderFactory afresh and returns it, so nothing
 * is captured at construction.
 */
package com.dordavex

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

class MainActivityDefaultFactorySecond(private val activity: ComponentActivity) :
    Lambda<ViewModelProvider.Factory>(0),
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
