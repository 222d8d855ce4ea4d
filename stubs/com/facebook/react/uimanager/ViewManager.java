// Stand-in for the React Native UI manager: creates and updates native views of one JS component
// type. Props are applied through the @ReactProp/@ReactPropGroup setters.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> extends BaseJavaModule {

    @Override
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public abstract C createShadowNodeInstance();

    public abstract Class<? extends C> getShadowNodeClass();

    public C createShadowNodeInstance(ReactApplicationContext context) {
        return createShadowNodeInstance();
    }

    /** A view without a tag (the caller sets its id); the host has no state wrapper or JS responder. */
    public T createView(ThemedReactContext reactContext, ReactStylesDiffMap props, Object stateWrapper, Object jsResponderHandler) {
        T view = createViewInstance(reactContext);
        if (props != null) {
            updateProperties(view, props);
        }
        addEventEmitters(reactContext, view);
        return view;
    }

    public T createView(int reactTag, ThemedReactContext reactContext, ReactStylesDiffMap props) {
        T view = createViewInstanceWithTag(reactTag, reactContext, props);
        addEventEmitters(reactContext, view);
        return view;
    }

    protected T createViewInstanceWithTag(int reactTag, ThemedReactContext reactContext, ReactStylesDiffMap initialProps) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        if (initialProps != null) {
            updateProperties(view, initialProps);
        }
        return view;
    }

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public void onDropViewInstance(T view) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void updateProperties(T viewToUpdate, ReactStylesDiffMap props) {
        ReadableMap map = props.mBackingMap;
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            setProperty(viewToUpdate, it.nextKey(), map);
        }
        onAfterUpdateTransaction(viewToUpdate);
    }

    private void setProperty(T view, String name, ReadableMap props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            ReactPropGroup group = method.getAnnotation(ReactPropGroup.class);
            Class<?>[] types = method.getParameterTypes();
            try {
                if (prop != null && prop.name().equals(name) && types.length == 2) {
                    method.invoke(this, view, value(types[1], props, name, prop.defaultBoolean(),
                            prop.defaultInt(), prop.defaultFloat(), prop.defaultDouble()));
                    return;
                }
                if (group != null && types.length == 3) {
                    String[] names = group.names();
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equals(name)) {
                            method.invoke(this, view, i, value(types[2], props, name, false,
                                    group.defaultInt(), group.defaultFloat(), group.defaultDouble()));
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("Error while updating prop " + name + " of " + getName(), e);
            }
        }
    }

    private static Object value(Class<?> type, ReadableMap props, String name, boolean defaultBoolean,
            int defaultInt, float defaultFloat, double defaultDouble) {
        boolean isNull = props.isNull(name);
        if (type == boolean.class) {
            return isNull ? defaultBoolean : props.getBoolean(name);
        } else if (type == int.class) {
            return isNull ? defaultInt : props.getInt(name);
        } else if (type == float.class) {
            return isNull ? defaultFloat : (float) props.getDouble(name);
        } else if (type == double.class) {
            return isNull ? defaultDouble : props.getDouble(name);
        } else if (isNull) {
            return null;
        } else if (type == Boolean.class) {
            return props.getBoolean(name);
        } else if (type == Integer.class) {
            return props.getInt(name);
        } else if (type == Float.class) {
            return (float) props.getDouble(name);
        } else if (type == Double.class) {
            return props.getDouble(name);
        } else if (type == String.class) {
            return props.getString(name);
        } else if (type == ReadableMap.class) {
            return props.getMap(name);
        } else if (type == ReadableArray.class) {
            return props.getArray(name);
        } else if (props.getType(name) == ReadableType.Map) {
            return props.getMap(name);
        } else if (props.getType(name) == ReadableType.Array) {
            return props.getArray(name);
        }
        return props.toHashMap().get(name);
    }

    public void updateExtraData(T root, Object extraData) {
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public Map<String, Object> getExportedViewConstants() {
        return null;
    }

    /** The props the manager's @ReactProp setters take, each with its JS type. */
    public Map<String, String> getNativeProps() {
        Map<String, String> props = new java.util.HashMap<>();
        // Only @ReactProp setters are listed, and any type not named below, such as Dynamic or a
        // prop with a customType, is reported as "number"; React Native also lists @ReactPropGroup
        // names and reports "mixed" or the custom type.
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            Class<?>[] types = method.getParameterTypes();
            if (prop != null && types.length == 2) {
                Class<?> type = types[1];
                props.put(prop.name(), type == boolean.class || type == Boolean.class ? "boolean"
                        : type == String.class ? "String" : type == ReadableMap.class ? "Map"
                        : type == ReadableArray.class ? "Array" : "number");
            }
        }
        return props;
    }
}
