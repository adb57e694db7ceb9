package com.dordavex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    // Sounds are looked up by name (getIdentifier), the rest through R: both must meet the packaged ids.
    @Test
    fun everyIdInRResolvesByNameToTheSameId() {
        val resources = RuntimeEnvironment.getApplication().resources
        val fields = R::class.java.declaredClasses.flatMap { type -> type.declaredFields.map { type.simpleName to it } }
        assertTrue(fields.isNotEmpty())
        for ((type, field) in fields) {
            // R writes a style's dots as underscores: Theme_SpadesPro is style Theme.SpadesPro.
            val name = if (type == "style") field.name.replace('_', '.') else field.name
            assertEquals("$type/$name", field.getInt(null), resources.getIdentifier(name, type, "com.dordavex"))
        }
    }
}
