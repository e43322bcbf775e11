/*
 * Each constant pairs a key-name string with thirteen fingering drawables, one per note in
 * ITEM_NAMES' order, so a note's image and its label share an index. fromIndex maps a position in
 * the key list to a constant by ordinal, so the declaration order must follow the array resource.
 * The lists are wrapped as unmodifiable because every user of an enum constant shares the same
 * instance.
 */
package com.cyvatro.ui.home;

import com.cyvatro.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The keys of the trumpet's fingering chart, in R.array.finger_keys' order. Each key gives, for the
 * notes from low 5 to high 3 (numbered notation, 1 being the key's tonic), the image of the valves
 * to press; 0 marks a note out of the chart's range, whose cell is hidden.
 */
public enum FingerTuning {
    // the valves pressed: open, 1, 2, 1+2, 1+3
    C(R.string.finger_key_c,
            Valves.V13, Valves.V12, Valves.V2, Valves.V0, Valves.V13, Valves.V12, Valves.V1,
            Valves.V0, Valves.V12, Valves.V2, Valves.V0, Valves.V1, Valves.V0),
    F(R.string.finger_key_f,
            Valves.V0, Valves.V13, Valves.V12, Valves.V1, Valves.V0, Valves.V12, Valves.V1,
            Valves.V0, Valves.V1, Valves.V0, Valves.V1, Valves.V0, Valves.V12),
    G(R.string.finger_key_g,
            Valves.V13, Valves.V12, Valves.V2, Valves.V0, Valves.V12, Valves.V2, Valves.V0,
            Valves.V1, Valves.V0, Valves.V2, Valves.V0, Valves.V12, Valves.V2),
    /**
     * The last entry is 0, so this key's highest note has no image and its cell is hidden.
     */
    BB(R.string.finger_key_bb,
            Valves.V1, Valves.V0, Valves.V12, Valves.V1, Valves.V0, Valves.V1, Valves.V2,
            Valves.V1, Valves.V0, Valves.V12, Valves.V1, Valves.V0, 0);

    /**
     * Fields of an interface are implicitly static and final, giving short names for the five
     * valve drawables.
     */
    private interface Valves {
        int V0 = R.drawable.finger_0;
        int V1 = R.drawable.finger_1;
        int V2 = R.drawable.finger_2;
        int V12 = R.drawable.finger_12;
        int V13 = R.drawable.finger_13;
    }

    /**
     * Thirteen labels, the same count as every constant's list, so positions line up one to one.
     */
    private static final int[] ITEM_NAMES = {
            R.string.finger_note_l5, R.string.finger_note_l6, R.string.finger_note_l7,
            R.string.finger_note_1, R.string.finger_note_2, R.string.finger_note_3, R.string.finger_note_4,
            R.string.finger_note_5, R.string.finger_note_6, R.string.finger_note_7,
            R.string.finger_note_h1, R.string.finger_note_h2, R.string.finger_note_h3};

    /** The key's name, "(n)NAME(...)". */
    public final int nameRes;
    /** The fingering image of each note (a drawable id, 0: hidden). */
    public final List<Integer> fingerImages;

    /**
     * Integer varargs let a literal 0 sit among the drawable ids; Arrays.asList views the array,
     * and the wrapper blocks writes through the list.
     */
    FingerTuning(int nameRes, Integer... fingerImages) {
        this.nameRes = nameRes;
        this.fingerImages = Collections.unmodifiableList(Arrays.asList(fingerImages));
    }

    /**
     * The name of the note at the position, e.g. "高音1".
     */
    public int getItemNameRes(int position) {
        // position must be from 0 to 12; any other value throws ArrayIndexOutOfBoundsException.
        return ITEM_NAMES[position];
    }

    public static FingerTuning fromIndex(int index) {
        // values() returns a fresh copy on each call; an index outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return values()[index];
    }
}
