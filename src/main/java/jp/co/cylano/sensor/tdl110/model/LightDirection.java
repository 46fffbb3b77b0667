/*
 * Maps bit 1 of an event annotation byte to the direction of a light change and gives each
 * direction a readable label.
 */
package jp.co.cylano.sensor.tdl110.model;

import java.util.List;

//0x00 from light to dark
//0x01 from dark to light
public enum LightDirection {
    LIGHT_TO_DARK(0),
    DARK_TO_LIGHT(1);

    private int code;

    LightDirection(int i) {
        this.code = i;
    }

    public static LightDirection fromBits(List<Integer> data) {
        if (data != null) {
            // Peeks at the first entry without removing it, so the caller must still consume that
            // byte: 0x02 gives 1 (DARK_TO_LIGHT) and 0x05 gives 0 (LIGHT_TO_DARK). A null list
            // gives null.
            int key = data.get(0);

            //shift by 1
            key = (key >> 1) & 0x01;

            for (LightDirection lightDirection : LightDirection.values()) {
                if (lightDirection.code == key) {
                    return lightDirection;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        final String label;

        switch (code) {
            case 0:
                label = "light to dark";
                break;
            case 1:
                label = "dark to light";
                break;
            default:
                label = "unknown value (" + code + ")";
                break;
        }

        return label;
    }


}
