// Stand-in for the uni-app runtime's launcher activity, which hosts the app's script and its modules.
// The runtime is served by no registry; this plain Activity is only the host the modules run in.
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
