/*
 * Reads and writes single values in the private SharedPreferences file "ysjk", with overloads that
 * take a Context or use AppContext.instance. getValue picks the typed getter from the runtime type
 * of the default, and putValue picks the typed putter from the value's runtime type. Writes go
 * through EditorApplyCompat, which looks up Editor.apply once by reflection and falls back to
 * commit when it is absent or its call fails.
 */
package com.solletor.glu.utils

import android.content.Context
import android.content.SharedPreferences
import com.solletor.glu.AppContext
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class SharedPrefsUtils {

    companion object SharedPrefsHelper {

        fun getValue(context: Context, key: String?, defaultObject: Any?): Any? {
            val sharedPreferences = context.getSharedPreferences("ysjk", Context.MODE_PRIVATE)
            // The default's type picks the getter, e.g. a default of 0 reads an Int; a stored
            // value of another type under that key makes the getter throw ClassCastException.
            return when (defaultObject) {
                is String -> {
                    sharedPreferences.getString(key, defaultObject)
                }

                is Int -> {
                    sharedPreferences.getInt(key, defaultObject)
                }

                is Boolean -> {
                    sharedPreferences.getBoolean(key, defaultObject)
                }

                is Float -> {
                    sharedPreferences.getFloat(key, defaultObject)
                }

                is Long -> {
                    sharedPreferences.getLong(key, defaultObject)
                }

                else -> {
                    // A null default, or one of any other type such as Double, returns null
                    // without reading.
                    null
                }
            }
        }

        fun getValue(key: String?, objects: Any): Any? {
            // Uses the application Context, AppContext.instance.
            return getValue(AppContext.instance, key, objects)
        }

        fun putValue(context: Context, key: String?, objects: Any) {
            val sharedPreferences = context.getSharedPreferences("ysjk", Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            // Other types, such as Double, are stored as their toString text, so they must be read
            // back with a String default.
            when (objects) {
                is String -> edit.putString(key, objects)
                is Int -> edit.putInt(key, objects)
                is Boolean -> edit.putBoolean(key, objects)
                is Float -> edit.putFloat(key, objects)
                is Long -> edit.putLong(key, objects)
                else -> edit.putString(key, objects.toString())
            }
            EditorApplyCompat.applyOrCommit(edit)
        }

        fun putValue(key: String?, objects: Any) {
            putValue(AppContext.instance, key, objects)
        }
    }

    private object EditorApplyCompat {
        /**
         * This is resolved once, when EditorApplyCompat is first used.
         */
        private val applyMethod: Method? = findApplyMethod()

        fun applyOrCommit(editor: SharedPreferences.Editor) {
            try {
                // apply updates memory at once and writes to disk in the background. commit writes
                // synchronously and is used when apply is missing or its reflective call throws
                // one of the caught exceptions.
                if (applyMethod != null) {
                    applyMethod.invoke(editor)
                    return
                }
            } catch (ignored: IllegalArgumentException) {
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InvocationTargetException) {
            }
            editor.commit()
        }

        private fun findApplyMethod(): Method? {
            try {
                return SharedPreferences.Editor::class.java.getMethod("apply")
            } catch (e: NoSuchMethodException) {
            }
            return null
        }
    }

}
