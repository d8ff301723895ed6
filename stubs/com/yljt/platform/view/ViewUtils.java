/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) ViewUtils: injects @ViewInject fields and @OnClick methods (private ones too, of the class and its superclasses). */
package com.yljt.platform.view;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    /**
     * Looks each id up in the roots in their order, so a screen's own view wins over the title bar's.
     */
    public static void inject(final Object target, View... roots) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(target, find(inject.value(), roots));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) continue;
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = find(id, roots);
                    if (view != null) view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(target, v);
                            } catch (InvocationTargetException e) {
                                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static View find(int id, View[] roots) {
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }
}
