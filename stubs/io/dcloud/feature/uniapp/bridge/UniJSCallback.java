// Stand-in for the uni-app runtime's script callback; the runtime hands it to module methods.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
