// Stand-in for the Fabric SDK's kit type: what Fabric.with is handed (no outside service here).
package io.fabric.sdk.android;

public abstract class Kit {
}
