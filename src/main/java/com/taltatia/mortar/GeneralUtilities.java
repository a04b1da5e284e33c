/*
 * Invokes methods by name through Java reflection, so callers can reach classes that may be absent
 * at runtime. Each public entry point resolves a Class and then goes through the private
 * CallClassMethodAndReturn. That method splits the varargs into parameter types and argument
 * values, looks the method up with getMethod and invokes it. The wrappers differ only in what they
 * hand back: a success flag, the raw return value, or a Boolean or String with a caller-supplied
 * default. Their try blocks turn caught exceptions into that fallback.
 */
package com.taltatia.mortar;

import android.util.Log;

import java.lang.reflect.Method;

//
// Group of static funcs for calling methods by reflection
//
class GeneralUtilities
{
    /**
     * The method's return value is discarded. Any Exception from the shared helper gives false,
     * including an odd-length params list, a missing method, or an exception thrown inside the
     * target (which arrives wrapped as InvocationTargetException).
     */
    public static boolean CallClassMethod(Object obj, Class<?> clazz, String methodName, Object... params)
    {
        try
        {
            // Just call...
            CallClassMethodAndReturn(obj, clazz, methodName, params);

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * An unresolved class name returns false before any method lookup; ClassFromName has already
     * logged why.
     */
    public static boolean CallClassMethod(Object obj, String className, String methodName, Object... params)
    {
        Class<?> clazz = ClassFromName(className);
        if (clazz == null)
            return false;

        return CallClassMethod(obj, clazz, methodName, params);
    }

    // params holds the parameter types first, followed by the matching argument values
    private static Object CallClassMethodAndReturn(Object obj, Class<?> clazz, String methodName, Object... params) throws Exception, ClassNotFoundException, NoSuchMethodException, IllegalAccessException
    {
        try
        {
            Method methodObj;
            Object retVal;

            // Calling with no trailing arguments makes Java pass an empty array, not null, so this
            // branch runs only when null is passed explicitly. An empty array takes the first
            // branch: zero types and zero values, which finds the same no-argument method.
            if (params != null)
            {
                // Types and values are paired by position, so the count must be even; the public
                // wrappers turn this exception into false, null or their default.
                if ((params.length % 2) != 0)
                    throw new Exception("Parameter list doesn't contain an even number of items - MUST be even (matching types against input)");

                // For example, params {int.class, String.class, 5, "a"} has length 4 and half 2,
                // giving types [int.class, String.class] and values [5, "a"]. getMethod matches
                // declared types exactly, so a primitive parameter needs int.class rather than
                // Integer.class.
                Class<?>[] paramsClasses = new Class<?>[params.length / 2];
                Object[] paramsObjects = new Object[params.length / 2];

                // A first-half entry that is not a Class is only logged, and its slot in
                // paramsClasses stays null.
                for (int i = 0; i < params.length / 2; i++)
                    if (Class.class.isInstance(params[i]))
                        paramsClasses[i] = (Class<?>)params[i];
                    else
                        Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "Parameter #" + i + " is not of type Class! : " + params[i].toString());
                for (int i = params.length / 2; i < params.length; i++)
                    paramsObjects[i - (params.length / 2)] = params[i];

                //
                // Send parameters
                //
                methodObj = clazz.getMethod(methodName, paramsClasses);
                // For a static method the obj argument is ignored, which is what
                // CallStaticClassMethod relies on when it passes null.
                retVal = methodObj.invoke(obj, paramsObjects);
            }
            else
            {
                methodObj = clazz.getMethod(methodName);
                if (methodObj == null)
                    Log.d("GeneralUtilities.private.CallClassMethodAndReturn", "method is null!");

                retVal = methodObj.invoke(obj);
                if (retVal == null)
                    Log.d("GeneralUtilities.private.CallClassMethodAndReturn", "returnValue is null!");
            }

            return retVal;
        }
        catch (ClassNotFoundException e)
        {
            // These three catch blocks only add a log line and rethrow the same exception to the
            // public wrappers; other exceptions, such as InvocationTargetException, pass through
            // without logging here.
            Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "Class not found! " + e.toString());
            throw e;
        }
        catch (NoSuchMethodException e)
        {
            Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "Method " + methodName +" not found! " + e.toString());
            throw e;
        }
        catch (IllegalAccessException e)
        {
            Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "The method " + methodName + " is unaccessable! " + e.toString());
            throw e;
        }
    }

    /**
     * Returns null both when the target method returns null or is void and when anything fails, so
     * callers cannot tell those cases apart from the result alone.
     */
    public static Object CallClassMethodAndReturn(Object obj, String className, String methodName, Object... params)
    {
        try
        {
            Class<?> clazz = ClassFromName(className);
            if (clazz == null)
                return null;

            return CallClassMethodAndReturn(obj, clazz, methodName, params);
        }
        catch (Exception e)
        {
            Log.e("GeneralUtilities.public.CallClassMethodAndReturn", "Can't call " + methodName + " for class " + className + " : " + e.toString());
            return null;
        }
    }

    /**
     * The result is unboxed to boolean. A null or non-Boolean return throws inside the try and
     * yields defaultValue, as does an unresolved class name.
     */
    public static boolean CallClassMethodReturnBool(Object obj, String className, String methodName, boolean defaultValue, Object... params)
    {
        try
        {
            Class<?> clazz = ClassFromName(className);

            if (clazz != null)
                return (Boolean) CallClassMethodAndReturn(obj, clazz, methodName, params);
        }
        catch (Exception e)
        {
            Log.e("GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + e.toString());
        }

        return defaultValue;
    }

    /**
     * Resolves the class with Class.forName directly rather than ClassFromName. A null return from
     * the target is passed back as null, not as defaultValue, while a non-String return causes a
     * ClassCastException that yields defaultValue.
     */
    public static String CallClassMethodReturnString(Object obj, String className, String methodName, String defaultValue, Object... params)
    {
        Class<?> clazz;

        try
        {
            clazz = Class.forName(className);

            String retVal = (String)CallClassMethodAndReturn(obj, clazz, methodName, params);

            return retVal;
        }
        catch (ClassNotFoundException e)
        {
            Log.w("GeneralUtilities.CallClassMethod", "Class not found! " + e.toString());
        }
        catch (Exception e)
        {
            Log.e("GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + e.toString());
        }

        return defaultValue;
    }

    /**
     * obj must be non-null, because getClass is called outside any try. The lookup uses the
     * runtime class, so public methods declared on a subclass are found.
     */
    public static boolean CallClassMethodSimple(Object obj, String methodName, Object... params)
    {
        return CallClassMethod(obj, obj.getClass(), methodName, params);
    }

    /**
     * A null target works only for static methods; calling an instance method this way fails
     * inside invoke and returns false.
     */
    public static boolean CallStaticClassMethod(String className, String methodName, Object... params)
    {
        return CallClassMethod(null, className, methodName, params);
    }

    /**
     * Returns null instead of throwing. Catching NoClassDefFoundError, which is an Error and not
     * an Exception, also covers a class that is present but cannot be loaded or linked.
     */
    private static Class<?> ClassFromName(String name)
    {
        try
        {
            Class<?> clazz = Class.forName(name);

            return clazz;
        }
        catch (ClassNotFoundException e)
        {
            Log.w("GeneralUtilities.ClassFromName", "Class not found! " + e.toString());
            return null;
        }
        catch (NoClassDefFoundError e)
        {
            Log.e("GeneralUtilities.ClassFromName", "Class not found! (NotClassDefFoundError) " + e.toString());
            return null;
        }
    }
}
