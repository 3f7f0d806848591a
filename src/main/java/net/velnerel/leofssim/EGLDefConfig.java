/*
 * Holds the attributes of one EGL configuration, ranks it with a numeric score, and serialises it
 * to JSON.
 */
package net.velnerel.leofssim;

import javax.microedition.khronos.egl.EGLConfig;

class EGLDefConfig {
    int type;
    int depth;
    int stencil;
    int sample_buffers;
    int samples;
    int color_buffer;
    EGLConfig config;
    int red;
    int blue;
    int green;
    int idx;
    int _points;
    int points() {
        // Tiers: 8-8-8 colour without multisampling scores 50M at depth 24, 45M when deeper and
        // 40M at depths 17 to 23. 5-6-5 colour scores 10M, plus 4 at depth 24 or 2 when deeper.
        if (samples == 0 && red == 8 && green == 8 && blue == 8 && depth == 24 ){
            _points = 50000000;
        } else if (samples == 0 && red == 8 && green == 8 && blue == 8 && depth >= 24 ){
            _points = 45000000;
        } else if (samples == 0 && red == 8 && green == 8 && blue == 8 && depth > 16 ){
            _points = 40000000;
        } else if (samples == 0 && red == 5 && green == 6 && blue == 5) {
            _points = 10000000 +  ((depth == 24) ? 4 : (depth > 24) ? 2 : 0);

        } else {
            // E.g. sample_buffers 1, samples 4, 8-8-8 colour, depth 16, stencil 8 and idx 3 give
            // 1602, then 50+80100-3 = 80147. Depth dominates the score, and a higher idx loses
            // ties.
            _points =      -sample_buffers*10 - samples + red + green + blue  +  depth*100  - stencil;
            _points = 50 + _points*50 - idx;
        }
        return _points;
    }

    String asjson() {
        // The EGLConfig handle and the cached _points are left out of the JSON.
        return String.format("{ \"type\": %d, \"depth\": %d, \"sample_buffers\": %d, \"samples\": %d, \"color_buffer\": %d, \"red\": %d, \"green\": %d, \"blue\": %d, \"idx\": %d, \"stencil\": %d }",
                type,depth,sample_buffers,samples,color_buffer,red,green,blue,idx,stencil);
    }

}
