package svg;

import android.graphics.Path;
import java.util.ArrayList;

/**
 * Reader of SVG path data ("d" attribute): turns it into absolute move, line, curve and close segments.
 */
public class FileTransfer {

    /**
     * Parsed path data. Every segment is absolute: M (x y), L (x y), C (x1 y1 x2 y2 x y), Q (x1 y1 x y) or Z.
     * Relative, H/V, S/T and arc commands are converted while reading.
     */
    public static class Path2 {
        final ArrayList<Character> commands = new ArrayList<>();
        final ArrayList<float[]> points = new ArrayList<>();

        /** Number of segments read, close commands included. */
        public int segmentCount() {
            return commands.size();
        }

        void add(char command, float... coords) {
            commands.add(command);
            points.add(coords);
        }

        /** Builds the Android path; an empty path data gives an empty Path. */
        public Path toPath() {
            Path path = new Path();
            for (int i = 0; i < commands.size(); i++) {
                float[] p = points.get(i);
                switch (commands.get(i)) {
                    case 'M': path.moveTo(p[0], p[1]); break;
                    case 'L': path.lineTo(p[0], p[1]); break;
                    case 'C': path.cubicTo(p[0], p[1], p[2], p[3], p[4], p[5]); break;
                    case 'Q': path.quadTo(p[0], p[1], p[2], p[3]); break;
                    default: path.close(); break;
                }
            }
            return path;
        }
    }

    private final NumberParser numbers = new NumberParser();
    private String text;
    private int pos;

    /**
     * Reads path data. Reading stops at the first malformed token; the segments read before it are kept,
     * as SVG renderers do.
     */
    public static Path2 parse(String data) {
        return new FileTransfer().read(data == null ? "" : data);
    }

    private Path2 read(String data) {
        text = data;
        pos = 0;
        Path2 result = new Path2();
        float x = 0, y = 0, startX = 0, startY = 0;
        // Reflection points for S and T
        float lastCx = 0, lastCy = 0, lastQx = 0, lastQy = 0;
        char prev = ' ';
        char command = ' ';

        skipSeparators();
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isLetter(c)) {
                command = c;
                pos++;
            } else if (command == ' ' || command == 'z' || command == 'Z') {
                return result;
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            }
            boolean rel = Character.isLowerCase(command);
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            float[] v;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    if ((v = numbers(2)) == null) return result;
                    x = ox + v[0]; y = oy + v[1];
                    startX = x; startY = y;
                    result.add('M', x, y);
                    break;
                case 'L':
                    if ((v = numbers(2)) == null) return result;
                    x = ox + v[0]; y = oy + v[1];
                    result.add('L', x, y);
                    break;
                case 'H':
                    if ((v = numbers(1)) == null) return result;
                    x = ox + v[0];
                    result.add('L', x, y);
                    break;
                case 'V':
                    if ((v = numbers(1)) == null) return result;
                    y = oy + v[0];
                    result.add('L', x, y);
                    break;
                case 'C':
                    if ((v = numbers(6)) == null) return result;
                    lastCx = ox + v[2]; lastCy = oy + v[3];
                    result.add('C', ox + v[0], oy + v[1], lastCx, lastCy, ox + v[4], oy + v[5]);
                    x = ox + v[4]; y = oy + v[5];
                    break;
                case 'S': {
                    if ((v = numbers(4)) == null) return result;
                    boolean after = "CcSs".indexOf(prev) != -1;
                    float x1 = after ? 2 * x - lastCx : x;
                    float y1 = after ? 2 * y - lastCy : y;
                    lastCx = ox + v[0]; lastCy = oy + v[1];
                    result.add('C', x1, y1, lastCx, lastCy, ox + v[2], oy + v[3]);
                    x = ox + v[2]; y = oy + v[3];
                    break;
                }
                case 'Q':
                    if ((v = numbers(4)) == null) return result;
                    lastQx = ox + v[0]; lastQy = oy + v[1];
                    result.add('Q', lastQx, lastQy, ox + v[2], oy + v[3]);
                    x = ox + v[2]; y = oy + v[3];
                    break;
                case 'T': {
                    if ((v = numbers(2)) == null) return result;
                    boolean after = "QqTt".indexOf(prev) != -1;
                    lastQx = after ? 2 * x - lastQx : x;
                    lastQy = after ? 2 * y - lastQy : y;
                    result.add('Q', lastQx, lastQy, ox + v[0], oy + v[1]);
                    x = ox + v[0]; y = oy + v[1];
                    break;
                }
                case 'A': {
                    // rx ry rotation large-arc sweep x y; the two flags may be written without separators
                    float[] r = numbers(3);
                    if (r == null) return result;
                    int large = flag();
                    int sweep = flag();
                    if (large < 0 || sweep < 0 || (v = numbers(2)) == null) return result;
                    float ex = ox + v[0], ey = oy + v[1];
                    addArc(result, x, y, r[0], r[1], r[2], large == 1, sweep == 1, ex, ey);
                    x = ex; y = ey;
                    break;
                }
                case 'Z':
                    result.add('Z');
                    x = startX; y = startY;
                    break;
                default:
                    return result;
            }
            prev = command;
            skipSeparators();
        }
        return result;
    }

    private void skipSeparators() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == ' ' || c == ',' || c == '\n' || c == '\r' || c == '\t') pos++;
            else break;
        }
    }

    private float[] numbers(int count) {
        float[] result = new float[count];
        for (int i = 0; i < count; i++) {
            skipSeparators();
            float value = numbers.parseFloat(text, pos, text.length());
            if (Float.isNaN(value)) return null;
            pos = numbers.getPosition();
            result[i] = value;
        }
        return result;
    }

    private int flag() {
        skipSeparators();
        if (pos >= text.length()) return -1;
        char c = text.charAt(pos);
        if (c != '0' && c != '1') return -1;
        pos++;
        return c - '0';
    }

    /**
     * Endpoint arc to cubic curves (SVG 1.1 appendix F.6), one curve per quarter turn or less.
     */
    private static void addArc(Path2 out, float x0, float y0, float rx, float ry, float angle,
                               boolean largeArc, boolean sweep, float x, float y) {
        if (x0 == x && y0 == y) return;
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0) {
            out.add('L', x, y);
            return;
        }
        double phi = Math.toRadians(angle % 360.0);
        double cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x0 - x) / 2.0, dy = (y0 - y) / 2.0;
        double x1 = cos * dx + sin * dy;
        double y1 = -sin * dx + cos * dy;
        double rxs = (double) rx * rx, rys = (double) ry * ry;
        double lambda = (x1 * x1) / rxs + (y1 * y1) / rys;
        if (lambda > 1) {
            // Radii too small for the endpoints are scaled up.
            double s = Math.sqrt(lambda);
            rx *= s;
            ry *= s;
            rxs = (double) rx * rx;
            rys = (double) ry * ry;
        }
        double sign = (largeArc == sweep) ? -1 : 1;
        double num = rxs * rys - rxs * y1 * y1 - rys * x1 * x1;
        double den = rxs * y1 * y1 + rys * x1 * x1;
        double coef = sign * Math.sqrt(Math.max(0, num / den));
        double cx1 = coef * (rx * y1 / ry);
        double cy1 = coef * -(ry * x1 / rx);
        double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2.0;
        double cy = sin * cx1 + cos * cy1 + (y0 + y) / 2.0;
        double theta = Math.atan2((y1 - cy1) / ry, (x1 - cx1) / rx);
        double end = Math.atan2((-y1 - cy1) / ry, (-x1 - cx1) / rx);
        double delta = end - theta;
        if (sweep && delta < 0) delta += 2 * Math.PI;
        else if (!sweep && delta > 0) delta -= 2 * Math.PI;

        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2));
        double step = delta / segments;
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double a1 = theta + i * step;
            double a2 = a1 + step;
            double c1 = Math.cos(a1), s1 = Math.sin(a1), c2 = Math.cos(a2), s2 = Math.sin(a2);
            // Points on the unit circle, then scaled by the radii, rotated and moved to the centre.
            double[] pts = {
                    c1 - k * s1, s1 + k * c1,
                    c2 + k * s2, s2 - k * c2,
                    c2, s2};
            float[] res = new float[6];
            for (int j = 0; j < 6; j += 2) {
                double px = pts[j] * rx, py = pts[j + 1] * ry;
                res[j] = (float) (cos * px - sin * py + cx);
                res[j + 1] = (float) (sin * px + cos * py + cy);
            }
            if (i == segments - 1) {
                res[4] = x;
                res[5] = y;
            }
            out.add('C', res);
        }
    }
}
