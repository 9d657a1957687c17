package com.lxDrone;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Part of the drone stand-in: runs its @Resetter after each test. Robolectric resets custom shadows
 * only through a ShadowProvider (its annotation processor would generate this one, but that
 * processor is not published on Maven Central). The shadows themselves are registered in
 * robolectric.properties, so this provider adds none.
 */
public class lxDroneReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowlgPro.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
