// Stand-in for the LayaAir native runtime (layaair.game.browser.ConchJNI): there is no JS engine here, so a script
// run in the game's JS is recorded with the callbacks (see ExportJavaFunction.SENT).
package layaair.game.browser;

public class ConchJNI {
    public static void RunJS(String script) {
        ExportJavaFunction.send("RunJS " + script);
    }
}
