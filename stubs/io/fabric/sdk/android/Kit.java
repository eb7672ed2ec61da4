// Stand-in for a Fabric kit, which no registry serves: what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
