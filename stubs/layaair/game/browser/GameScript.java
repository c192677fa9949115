// Stand-in for the game's JS side of the LayaAir bridge: as the engine does for `PlatformClass.createClass(cls)
// .call(method, args)`, it calls the static method of the bridge class by name. One call a line:
// `method [argument]`; a JSON object argument fills a method of several String parameters with its values in
// order (e.g. `showModal {"title":"t","content":"c","cancelText":"no","confirmText":"yes"}`), otherwise the rest
// of the line is the one argument.
package layaair.game.browser;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

public class GameScript {
    private final Class<?> bridge;

    public GameScript(String bridgeClass) throws ClassNotFoundException {
        bridge = Class.forName(bridgeClass);
    }

    /** Runs one line; returns the method's return value as the JS side would see it. */
    public Object call(String line) throws Exception {
        line = line.trim();
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? null : line.substring(space + 1).trim();
        List<String> args = new ArrayList<>();
        if (arg != null) args.add(arg);
        Method target = null;
        for (Method m : bridge.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) continue;
            int n = m.getParameterCount();
            if (n == args.size()) {
                target = m;
                break;
            }
            if (n > 1 && arg != null && arg.startsWith("{")) {
                JSONObject json = new JSONObject(arg);
                if (json.length() == n) {
                    List<String> values = new ArrayList<>();
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) values.add(json.optString(it.next()));
                    args = values;
                    target = m;
                    break;
                }
            }
        }
        if (target == null) throw new NoSuchMethodException(bridge.getName() + "." + name + " with " + args.size() + " argument(s)");
        return target.invoke(null, args.toArray());
    }
}
