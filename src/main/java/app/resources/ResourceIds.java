/*
 * Holds fixed data in two forms: int constants that give zero-based positions, and int arrays of
 * ids that such positions select, so a read has the shape RES_ARR_b[RES_B0]. Nothing in the class
 * ties a given constant to a given array; that pairing exists only in how callers combine them. A
 * position is valid only when it is below the length of the array it is used with. The class has
 * no methods and no instance state, and its arrays are created once, when the class is
 * initialized, and then shared by every reader.
 */
package app.resources;

/**
 * Attribute id arrays and the index constants used with them.
 */
public final class ResourceIds {

    /**
     * Each int constant here is a constant variable, so the compiler copies its value into every
     * class that reads it. A changed value therefore reaches a caller only after that caller is
     * recompiled too, and reading these constants alone does not trigger initialization of this
     * class. The eight-digit hex spelling changes nothing: 0x00000000 is plain 0 and 0x00000001 is
     * 1.
     */
    public static final int RES_A = 0x00000000;
    /**
     * Equal values under different names are common here: RES_A, RES_A1 and RES_A2 are all 0, and
     * RES_A0 and RES_B are both 1. A value is only a position, so two constants with the same
     * value pick the same slot of whatever array each is applied to. Two such constants cannot
     * both serve as case labels in one switch, because Java rejects duplicate case values at
     * compile time.
     */
    public static final int RES_A0 = 0x00000001;
    public static final int RES_A1 = 0x00000000;
    public static final int RES_A2 = 0x00000000;
    /**
     * RES_A3 is 0x14, which is 20 in decimal, so it selects the twenty-first element. On
     * RES_ARR_b, which has 29 ids, position 20 holds 2130969278. On any array with 20 or fewer
     * ids, the same read throws ArrayIndexOutOfBoundsException rather than returning a default.
     */
    public static final int RES_A3 = 0x00000014;
    /**
     * The names ending in 5 from RES_A5 to RES_F5 step up by one from 4 to 9, covering six
     * adjacent slots. RES_K5 to RES_R5 form a second run from 0 to 7, and RES_w5 to RES_z5 a third
     * from 0 to 3, so the same digit suffix does not imply a shared starting value.
     */
    public static final int RES_A5 = 0x00000004;
    public static final int RES_A6 = 0x00000019;
    /**
     * Read across letters, the names ending in 7, followed by those ending in 8, form one rising
     * run. RES_a7 is 5 and each lowercase letter adds one up to RES_z7 at 30. RES_A7 continues at
     * 31 through RES_X7 at 54. RES_Y7 is then 57 and RES_Z7 58, so no constant in the run holds 55
     * or 56. The run ends with RES_a8 at 59 through RES_f8 at 64.
     */
    public static final int RES_A7 = 0x0000001f;
    /**
     * The bare one-letter constants run RES_A 0, RES_B 1 and RES_C 2, then restart with RES_L 0
     * and climb to RES_W 11. The lowercase bare names RES_m through RES_x repeat that same 0 to 11
     * span, so RES_L and RES_m share a value, as do RES_W and RES_x.
     */
    public static final int RES_B = 0x00000001;
    /**
     * Uppercase names ending in 0 start at RES_A0 = 1, jump to RES_B0 = 3 and then rise by one to
     * RES_Z0 = 27. The run carries on through lowercase RES_a1 = 28 to RES_j1 = 37, then RES_k1 =
     * 39, RES_l1 = 40 and RES_m1 = 41. Neither 2 nor 38 has a constant in this run.
     */
    public static final int RES_B0 = 0x00000003;
    public static final int RES_B1 = 0x00000001;
    public static final int RES_B5 = 0x00000005;
    public static final int RES_B6 = 0x0000001a;
    public static final int RES_B7 = 0x00000020;
    public static final int RES_C = 0x00000002;
    public static final int RES_C0 = 0x00000004;
    public static final int RES_C1 = 0x00000002;
    /**
     * RES_C2, RES_A2 and RES_H2 are all 0. RES_H2, RES_I2 and RES_J2 count 0, 1, 2, lowercase
     * RES_f2 to RES_h2 repeat 0 to 2, and RES_v2 and RES_w2 are 0 and 1, so the 2 suffix groups
     * several short runs that each restart at 0.
     */
    public static final int RES_C2 = 0x00000000;
    /**
     * RES_C3, RES_D3 and RES_E3 count 0 to 2. RES_G3 to RES_J3 count 1 to 4, and RES_K3 then
     * resumes at 6 through RES_N3 at 9, leaving 5 without a constant there. RES_P3 to RES_Y3 run
     * from 0 to 9 again.
     */
    public static final int RES_C3 = 0x00000000;
    public static final int RES_C5 = 0x00000006;
    public static final int RES_C6 = 0x0000001b;
    public static final int RES_C7 = 0x00000021;
    public static final int RES_D0 = 0x00000005;
    public static final int RES_D2 = 0x00000001;
    public static final int RES_D3 = 0x00000001;
    public static final int RES_D5 = 0x00000007;
    public static final int RES_D6 = 0x0000001c;
    public static final int RES_D7 = 0x00000022;
    public static final int RES_E0 = 0x00000006;
    /**
     * Uppercase names ending in 1 count from RES_E1 = 0, adding one per letter, to RES_Z1 = 21.
     * The run continues with lowercase RES_a2 = 22, then RES_b2 = 24, RES_c2 = 25 and RES_d2 = 26,
     * so 23 has no constant in this sequence.
     */
    public static final int RES_E1 = 0x00000000;
    public static final int RES_E3 = 0x00000002;
    public static final int RES_E5 = 0x00000008;
    public static final int RES_E7 = 0x00000023;
    public static final int RES_F0 = 0x00000007;
    public static final int RES_F1 = 0x00000001;
    public static final int RES_F5 = 0x00000009;
    /**
     * RES_F6 starts a run at 0 that climbs by one to RES_P6 at 10. RES_Q6 is then 12 and RES_R6
     * 14, skipping 11 and 13. After that, RES_T6 and RES_V6 are both 0 and RES_W6 to RES_Z6
     * continue from 1 to 4.
     */
    public static final int RES_F6 = 0x00000000;
    public static final int RES_F7 = 0x00000024;
    public static final int RES_G0 = 0x00000008;
    public static final int RES_G1 = 0x00000002;
    public static final int RES_G3 = 0x00000001;
    public static final int RES_G6 = 0x00000001;
    public static final int RES_G7 = 0x00000025;
    public static final int RES_H0 = 0x00000009;
    public static final int RES_H1 = 0x00000003;
    public static final int RES_H2 = 0x00000000;
    public static final int RES_H3 = 0x00000002;
    /**
     * RES_H4 to RES_L4 count 0 to 4. RES_N4 restarts at 0 and rises by one through RES_Z4 at 12.
     * Lowercase names ending in 4 form short runs that each restart at 0: b4–c4, f4–g4, i4–j4,
     * l4–n4, p4–r4 and u4–w4.
     */
    public static final int RES_H4 = 0x00000000;
    public static final int RES_H6 = 0x00000002;
    public static final int RES_H7 = 0x00000026;
    public static final int RES_I0 = 0x0000000a;
    public static final int RES_I1 = 0x00000004;
    public static final int RES_I2 = 0x00000001;
    public static final int RES_I3 = 0x00000003;
    public static final int RES_I4 = 0x00000001;
    public static final int RES_I6 = 0x00000003;
    public static final int RES_I7 = 0x00000027;
    /**
     * RES_J is 0x92, or 146, the largest value among the constants. Among this class's arrays,
     * only RES_ARR_I, with 154 ids, is long enough to have a position 146.
     */
    public static final int RES_J = 0x00000092;
    public static final int RES_J0 = 0x0000000b;
    public static final int RES_J1 = 0x00000005;
    public static final int RES_J2 = 0x00000002;
    public static final int RES_J3 = 0x00000004;
    public static final int RES_J4 = 0x00000002;
    public static final int RES_J6 = 0x00000004;
    public static final int RES_J7 = 0x00000028;
    public static final int RES_K0 = 0x0000000c;
    public static final int RES_K1 = 0x00000006;
    public static final int RES_K3 = 0x00000006;
    public static final int RES_K4 = 0x00000003;
    public static final int RES_K5 = 0x00000000;
    public static final int RES_K6 = 0x00000005;
    public static final int RES_K7 = 0x00000029;
    public static final int RES_L = 0x00000000;
    public static final int RES_L0 = 0x0000000d;
    public static final int RES_L1 = 0x00000007;
    public static final int RES_L3 = 0x00000007;
    public static final int RES_L4 = 0x00000004;
    public static final int RES_L5 = 0x00000001;
    public static final int RES_L6 = 0x00000006;
    public static final int RES_L7 = 0x0000002a;
    public static final int RES_M = 0x00000001;
    public static final int RES_M0 = 0x0000000e;
    public static final int RES_M1 = 0x00000008;
    public static final int RES_M3 = 0x00000008;
    public static final int RES_M5 = 0x00000002;
    public static final int RES_M6 = 0x00000007;
    public static final int RES_M7 = 0x0000002b;
    public static final int RES_N = 0x00000002;
    public static final int RES_N0 = 0x0000000f;
    public static final int RES_N1 = 0x00000009;
    public static final int RES_N3 = 0x00000009;
    public static final int RES_N4 = 0x00000000;
    public static final int RES_N5 = 0x00000003;
    public static final int RES_N6 = 0x00000008;
    public static final int RES_N7 = 0x0000002c;
    public static final int RES_O = 0x00000003;
    public static final int RES_O0 = 0x00000010;
    public static final int RES_O1 = 0x0000000a;
    public static final int RES_O4 = 0x00000001;
    public static final int RES_O5 = 0x00000004;
    public static final int RES_O6 = 0x00000009;
    public static final int RES_O7 = 0x0000002d;
    public static final int RES_P = 0x00000004;
    public static final int RES_P0 = 0x00000011;
    public static final int RES_P1 = 0x0000000b;
    public static final int RES_P3 = 0x00000000;
    public static final int RES_P4 = 0x00000002;
    public static final int RES_P5 = 0x00000005;
    public static final int RES_P6 = 0x0000000a;
    public static final int RES_P7 = 0x0000002e;
    public static final int RES_Q = 0x00000005;
    public static final int RES_Q0 = 0x00000012;
    public static final int RES_Q1 = 0x0000000c;
    public static final int RES_Q3 = 0x00000001;
    public static final int RES_Q4 = 0x00000003;
    public static final int RES_Q5 = 0x00000006;
    public static final int RES_Q6 = 0x0000000c;
    public static final int RES_Q7 = 0x0000002f;
    public static final int RES_R = 0x00000006;
    public static final int RES_R0 = 0x00000013;
    public static final int RES_R1 = 0x0000000d;
    public static final int RES_R3 = 0x00000002;
    public static final int RES_R4 = 0x00000004;
    public static final int RES_R5 = 0x00000007;
    public static final int RES_R6 = 0x0000000e;
    public static final int RES_R7 = 0x00000030;
    public static final int RES_S = 0x00000007;
    public static final int RES_S0 = 0x00000014;
    public static final int RES_S1 = 0x0000000e;
    public static final int RES_S3 = 0x00000003;
    public static final int RES_S4 = 0x00000005;
    public static final int RES_S7 = 0x00000031;
    public static final int RES_T = 0x00000008;
    public static final int RES_T0 = 0x00000015;
    public static final int RES_T1 = 0x0000000f;
    public static final int RES_T3 = 0x00000004;
    public static final int RES_T4 = 0x00000006;
    /**
     * RES_T6 and RES_V6 share the value 0 with RES_F6, while RES_W6 at 1 continues counting after
     * RES_V6. Sorting these constants by name therefore does not put their values in order.
     */
    public static final int RES_T6 = 0x00000000;
    public static final int RES_T7 = 0x00000032;
    public static final int RES_U = 0x00000009;
    public static final int RES_U0 = 0x00000016;
    public static final int RES_U1 = 0x00000010;
    public static final int RES_U3 = 0x00000005;
    public static final int RES_U4 = 0x00000007;
    public static final int RES_U7 = 0x00000033;
    public static final int RES_V = 0x0000000a;
    public static final int RES_V0 = 0x00000017;
    public static final int RES_V1 = 0x00000011;
    public static final int RES_V3 = 0x00000006;
    public static final int RES_V4 = 0x00000008;
    public static final int RES_V6 = 0x00000000;
    public static final int RES_V7 = 0x00000034;
    public static final int RES_W = 0x0000000b;
    public static final int RES_W0 = 0x00000018;
    public static final int RES_W1 = 0x00000012;
    public static final int RES_W3 = 0x00000007;
    public static final int RES_W4 = 0x00000009;
    public static final int RES_W6 = 0x00000001;
    public static final int RES_W7 = 0x00000035;
    public static final int RES_X0 = 0x00000019;
    public static final int RES_X1 = 0x00000013;
    public static final int RES_X3 = 0x00000008;
    public static final int RES_X4 = 0x0000000a;
    public static final int RES_X6 = 0x00000002;
    public static final int RES_X7 = 0x00000036;
    public static final int RES_Y0 = 0x0000001a;
    public static final int RES_Y1 = 0x00000014;
    public static final int RES_Y3 = 0x00000009;
    public static final int RES_Y4 = 0x0000000b;
    public static final int RES_Y6 = 0x00000003;
    public static final int RES_Y7 = 0x00000039;
    public static final int RES_Z0 = 0x0000001b;
    public static final int RES_Z1 = 0x00000015;
    public static final int RES_Z4 = 0x0000000c;
    public static final int RES_Z6 = 0x00000004;
    public static final int RES_Z7 = 0x0000003a;
    /**
     * RES_a0 is 4, outside the lowercase run that begins at RES_c0 = 0 and rises by one per letter
     * to RES_t0 = 17. As a result, RES_a0 and RES_g0 hold the same position.
     */
    public static final int RES_a0 = 0x00000004;
    public static final int RES_a1 = 0x0000001c;
    public static final int RES_a2 = 0x00000016;
    /**
     * RES_a5, RES_b5 and RES_c5 are 13, 14 and 15, while lowercase RES_m5 and RES_s5 are both 0. A
     * shared suffix digit thus tells nothing about the range a constant falls in.
     */
    public static final int RES_a5 = 0x0000000d;
    public static final int RES_a7 = 0x00000005;
    public static final int RES_a8 = 0x0000003b;
    public static final int RES_b1 = 0x0000001d;
    public static final int RES_b2 = 0x00000018;
    public static final int RES_b4 = 0x00000000;
    public static final int RES_b5 = 0x0000000e;
    /**
     * Lowercase names ending in 6 form an unbroken run from RES_b6 = 0 to RES_z6 = 24. The
     * uppercase RES_A6 to RES_D6 continue that same count at 25 to 28, so inserting or removing an
     * element below position 29 in a matching array shifts every later constant of this run.
     */
    public static final int RES_b6 = 0x00000000;
    public static final int RES_b7 = 0x00000006;
    public static final int RES_b8 = 0x0000003c;
    public static final int RES_c0 = 0x00000000;
    public static final int RES_c1 = 0x0000001e;
    public static final int RES_c2 = 0x00000019;
    public static final int RES_c4 = 0x00000001;
    public static final int RES_c5 = 0x0000000f;
    public static final int RES_c6 = 0x00000001;
    public static final int RES_c7 = 0x00000007;
    public static final int RES_c8 = 0x0000003d;
    public static final int RES_d0 = 0x00000001;
    public static final int RES_d1 = 0x0000001f;
    public static final int RES_d2 = 0x0000001a;
    public static final int RES_d6 = 0x00000002;
    public static final int RES_d7 = 0x00000008;
    public static final int RES_d8 = 0x0000003e;
    public static final int RES_e0 = 0x00000002;
    public static final int RES_e1 = 0x00000020;
    public static final int RES_e6 = 0x00000003;
    public static final int RES_e7 = 0x00000009;
    public static final int RES_e8 = 0x0000003f;
    public static final int RES_f0 = 0x00000003;
    public static final int RES_f1 = 0x00000021;
    public static final int RES_f2 = 0x00000000;
    public static final int RES_f4 = 0x00000000;
    public static final int RES_f6 = 0x00000004;
    public static final int RES_f7 = 0x0000000a;
    public static final int RES_f8 = 0x00000040;
    public static final int RES_g0 = 0x00000004;
    public static final int RES_g1 = 0x00000022;
    public static final int RES_g2 = 0x00000001;
    /**
     * RES_g3 is 0, and the lowercase run from RES_i3 = 0 to RES_y3 = 16 rises by one per letter.
     * RES_z3 then jumps to 19, so 17 and 18 have no constant in this run.
     */
    public static final int RES_g3 = 0x00000000;
    public static final int RES_g4 = 0x00000001;
    public static final int RES_g6 = 0x00000005;
    public static final int RES_g7 = 0x0000000b;
    public static final int RES_h0 = 0x00000005;
    public static final int RES_h1 = 0x00000023;
    public static final int RES_h2 = 0x00000002;
    public static final int RES_h6 = 0x00000006;
    public static final int RES_h7 = 0x0000000c;
    /**
     * RES_h8, RES_i8 and RES_j8 count 0, 1 and 2, apart from the RES_a8 to RES_f8 values of 59 to
     * 64 that share their suffix digit.
     */
    public static final int RES_h8 = 0x00000000;
    public static final int RES_i0 = 0x00000006;
    public static final int RES_i1 = 0x00000024;
    public static final int RES_i3 = 0x00000000;
    public static final int RES_i4 = 0x00000000;
    public static final int RES_i6 = 0x00000007;
    public static final int RES_i7 = 0x0000000d;
    public static final int RES_i8 = 0x00000001;
    public static final int RES_j0 = 0x00000007;
    public static final int RES_j1 = 0x00000025;
    public static final int RES_j3 = 0x00000001;
    public static final int RES_j4 = 0x00000001;
    public static final int RES_j6 = 0x00000008;
    public static final int RES_j7 = 0x0000000e;
    public static final int RES_j8 = 0x00000002;
    public static final int RES_k0 = 0x00000008;
    public static final int RES_k1 = 0x00000027;
    public static final int RES_k3 = 0x00000002;
    public static final int RES_k6 = 0x00000009;
    public static final int RES_k7 = 0x0000000f;
    public static final int RES_l0 = 0x00000009;
    public static final int RES_l1 = 0x00000028;
    public static final int RES_l3 = 0x00000003;
    public static final int RES_l4 = 0x00000000;
    public static final int RES_l6 = 0x0000000a;
    public static final int RES_l7 = 0x00000010;
    public static final int RES_m = 0x00000000;
    public static final int RES_m0 = 0x0000000a;
    public static final int RES_m1 = 0x00000029;
    public static final int RES_m3 = 0x00000004;
    public static final int RES_m4 = 0x00000001;
    public static final int RES_m5 = 0x00000000;
    public static final int RES_m6 = 0x0000000b;
    public static final int RES_m7 = 0x00000011;
    public static final int RES_n = 0x00000001;
    public static final int RES_n0 = 0x0000000b;
    public static final int RES_n3 = 0x00000005;
    public static final int RES_n4 = 0x00000002;
    public static final int RES_n6 = 0x0000000c;
    public static final int RES_n7 = 0x00000012;
    public static final int RES_o = 0x00000002;
    public static final int RES_o0 = 0x0000000c;
    /**
     * RES_o1 to RES_u1 count 0 to 6, and RES_x1 and RES_y1 restart at 0 and 1. Neither short run
     * overlaps the RES_E1 to RES_Z1 span, except in that both begin at 0.
     */
    public static final int RES_o1 = 0x00000000;
    public static final int RES_o3 = 0x00000006;
    public static final int RES_o6 = 0x0000000d;
    public static final int RES_o7 = 0x00000013;
    public static final int RES_p = 0x00000003;
    public static final int RES_p0 = 0x0000000d;
    public static final int RES_p1 = 0x00000001;
    public static final int RES_p3 = 0x00000007;
    public static final int RES_p4 = 0x00000000;
    public static final int RES_p6 = 0x0000000e;
    public static final int RES_p7 = 0x00000014;
    public static final int RES_q = 0x00000004;
    public static final int RES_q0 = 0x0000000e;
    public static final int RES_q1 = 0x00000002;
    public static final int RES_q3 = 0x00000008;
    public static final int RES_q4 = 0x00000001;
    public static final int RES_q6 = 0x0000000f;
    public static final int RES_q7 = 0x00000015;
    public static final int RES_r = 0x00000005;
    public static final int RES_r0 = 0x0000000f;
    public static final int RES_r1 = 0x00000003;
    public static final int RES_r3 = 0x00000009;
    public static final int RES_r4 = 0x00000002;
    public static final int RES_r6 = 0x00000010;
    public static final int RES_r7 = 0x00000016;
    public static final int RES_s = 0x00000006;
    public static final int RES_s0 = 0x00000010;
    public static final int RES_s1 = 0x00000004;
    public static final int RES_s3 = 0x0000000a;
    public static final int RES_s5 = 0x00000000;
    public static final int RES_s6 = 0x00000011;
    public static final int RES_s7 = 0x00000017;
    public static final int RES_t = 0x00000007;
    public static final int RES_t0 = 0x00000011;
    public static final int RES_t1 = 0x00000005;
    public static final int RES_t3 = 0x0000000b;
    public static final int RES_t6 = 0x00000012;
    public static final int RES_t7 = 0x00000018;
    public static final int RES_u = 0x00000008;
    public static final int RES_u1 = 0x00000006;
    public static final int RES_u3 = 0x0000000c;
    public static final int RES_u4 = 0x00000000;
    public static final int RES_u6 = 0x00000013;
    public static final int RES_u7 = 0x00000019;
    public static final int RES_v = 0x00000009;
    public static final int RES_v2 = 0x00000000;
    public static final int RES_v3 = 0x0000000d;
    public static final int RES_v4 = 0x00000001;
    public static final int RES_v6 = 0x00000014;
    public static final int RES_v7 = 0x0000001a;
    public static final int RES_w = 0x0000000a;
    public static final int RES_w2 = 0x00000001;
    public static final int RES_w3 = 0x0000000e;
    public static final int RES_w4 = 0x00000002;
    public static final int RES_w5 = 0x00000000;
    public static final int RES_w6 = 0x00000015;
    public static final int RES_w7 = 0x0000001b;
    public static final int RES_x = 0x0000000b;
    public static final int RES_x1 = 0x00000000;
    public static final int RES_x3 = 0x0000000f;
    public static final int RES_x5 = 0x00000001;
    public static final int RES_x6 = 0x00000016;
    public static final int RES_x7 = 0x0000001c;
    public static final int RES_y1 = 0x00000001;
    public static final int RES_y3 = 0x00000010;
    public static final int RES_y5 = 0x00000002;
    public static final int RES_y6 = 0x00000017;
    public static final int RES_y7 = 0x0000001d;
    public static final int RES_z0 = 0x00000000;
    public static final int RES_z3 = 0x00000013;
    public static final int RES_z5 = 0x00000003;
    public static final int RES_z6 = 0x00000018;
    public static final int RES_z7 = 0x0000001e;

    /**
     * The final modifier fixes only the field reference: each array is a single object shared by
     * all readers, and a write to one element through any reference is seen everywhere. The arrays
     * are built when the class initializes, on its first active use. RES_ARR_a holds 17 ids, so
     * its valid positions are 0 to 16.
     */
    public static final int[] RES_ARR_a = new int[]{16842858, 16842868, 16843003, 16843004, 16843005, 16843006,
            16843007, 16843008, 16843009, 16843051, 16843302, 16843313, 16843573, 16843767, 2130968946, 2130968947,
            2130969269};
    /**
     * RES_ARR_b holds 29 ids, positions 0 to 28. One id can sit at different positions in
     * different arrays: 2130968973 is position 12 here, position 1 in RES_ARR_Y and the only
     * element of RES_ARR_s2. A position found in one array therefore says nothing about where the
     * same id sits in another.
     */
    public static final int[] RES_ARR_b = new int[]{2130968654, 2130968663, 2130968664, 2130968867, 2130968868,
            2130968869, 2130968870, 2130968871, 2130968872, 2130968910, 2130968937, 2130968938, 2130968973,
            2130969088, 2130969095, 2130969101, 2130969102, 2130969107, 2130969128, 2130969154, 2130969278,
            2130969399, 2130969454, 2130969483, 2130969484, 2130969643, 2130969647, 2130969792, 2130969805};
    /**
     * RES_ARR_c has a single id, so position 0 is its only valid index. The same id, 16842931, is
     * also position 0 of RES_ARR_p2, RES_ARR_Z2 and RES_ARR_e5.
     */
    public static final int[] RES_ARR_c = new int[]{16842931};
    public static final int[] RES_ARR_d = new int[]{16843071};
    /**
     * RES_ARR_e has length 0. Every index read on it throws ArrayIndexOutOfBoundsException, and a
     * loop over it runs zero times. RES_ARR_D is also empty but is a separate object, so the two
     * compare unequal with == while Arrays.equals reports them equal.
     */
    public static final int[] RES_ARR_e = new int[]{};
    /**
     * RES_ARR_f repeats five ids from RES_ARR_b and adds 2130968804 at position 2. Because of that
     * extra id, 2130969088 is position 3 here but position 13 in RES_ARR_b.
     */
    public static final int[] RES_ARR_f = new int[]{2130968654, 2130968663, 2130968804, 2130969088, 2130969647,
            2130969805};
    public static final int[] RES_ARR_g = new int[]{2130968999, 2130969135};
    public static final int[] RES_ARR_h = new int[]{16842994, 2130968721, 2130968722, 2130969105, 2130969266,
            2130969267, 2130969395, 2130969489, 2130969590, 2130969592};
    /**
     * RES_ARR_i and RES_ARR_U5 hold the same six ids in the same order, but they are two separate
     * objects. The two compare unequal with ==, Arrays.equals reports them equal, and a write to
     * one leaves the other unchanged.
     */
    public static final int[] RES_ARR_i = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] RES_ARR_j = new int[]{16842960, 16843161};
    /**
     * The id 16843161 is position 0 here and in RES_ARR_V5 but position 1 in RES_ARR_j, so code
     * that moves between these arrays needs a separate position for each.
     */
    public static final int[] RES_ARR_k = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] RES_ARR_l = new int[]{16842964, 16842969, 16843919, 16844096, 2130968973, 2130969000,
            2130969255, 2130969256, 2130969551, 2130969569, 2130969570, 2130969632};
    public static final int[] RES_ARR_y = new int[]{2130969626, 2130969627, 2130969629, 2130969630};
    public static final int[] RES_ARR_z = new int[]{2130969251, 2130969252, 2130969253};
    public static final int[] RES_ARR_D = new int[]{};
    public static final int[] RES_ARR_E = new int[]{16843033, 2130969617, 2130969790, 2130969791};
    public static final int[] RES_ARR_F = new int[]{16843074, 16843075, 16843852, 16843889, 16843890, 2130969557,
            2130969566, 2130969567, 2130969568, 2130969786, 2130969787, 2130969788, 2130969841};
    public static final int[] RES_ARR_G = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    public static final int[] RES_ARR_H = new int[]{16842804, 2130968648, 2130968649, 2130968650, 2130968651,
            2130968652, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958, 2130968959,
            2130968960, 2130968977, 2130969034, 2130969065, 2130969074, 2130969181, 2130969258, 2130969697,
            2130969752};
    /**
     * RES_ARR_I holds 154 ids in ascending numeric order, positions 0 to 153. Inserting a new id
     * in the middle to keep that order moves every later id up one slot, so each constant pointing
     * past the insertion point would then select a different id.
     */
    public static final int[] RES_ARR_I = new int[]{16842803, 16842839, 16842852, 16842853, 16842871, 16842872,
            16842873, 16842874, 16842926, 16843279, 16843399, 16843400, 16843401, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
            2130968592, 2130968593, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968619, 2130968622,
            2130968623, 2130968624, 2130968625, 2130968647, 2130968694, 2130968712, 2130968713, 2130968714,
            2130968715, 2130968716, 2130968717, 2130968719, 2130968724, 2130968725, 2130968752, 2130968761,
            2130968817, 2130968818, 2130968819, 2130968821, 2130968822, 2130968823, 2130968824, 2130968841,
            2130968843, 2130968854, 2130968882, 2130968927, 2130968932, 2130968933, 2130968940, 2130968945,
            2130968964, 2130968965, 2130968969, 2130968970, 2130968972, 2130969101, 2130969119, 2130969122,
            2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969268, 2130969270, 2130969271,
            2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969427, 2130969428,
            2130969429, 2130969453, 2130969455, 2130969481, 2130969486, 2130969487, 2130969490, 2130969498,
            2130969500, 2130969501, 2130969502, 2130969521, 2130969530, 2130969531, 2130969532, 2130969533,
            2130969539, 2130969541, 2130969542, 2130969546, 2130969560, 2130969604, 2130969606, 2130969655,
            2130969661, 2130969720, 2130969722, 2130969723, 2130969724, 2130969726, 2130969727, 2130969728,
            2130969729, 2130969740, 2130969741, 2130969807, 2130969808, 2130969810, 2130969811, 2130969849,
            2130969864, 2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871,
            2130969872, 2130969873};
    public static final int[] RES_ARR_K = new int[]{2130968655, 2130968668, 2130968669, 2130968671, 2130968672,
            2130968673, 2130969103, 2130969104, 2130969340, 2130969406, 2130969847, 2130969848};
    public static final int[] RES_ARR_X = new int[]{16843065, 2130969093, 2130969130, 2130969356, 2130969582,
            2130969584, 2130969819, 2130969822, 2130969825};
    public static final int[] RES_ARR_Y = new int[]{2130968666, 2130968973, 2130969020, 2130969021, 2130969022,
            2130969023, 2130969024, 2130969096, 2130969398, 2130969420, 2130969422, 2130969423};
    public static final int[] RES_ARR_Z = new int[]{16842964, 16843072, 16843699, 16843700, 2130969148,
            2130969545};
    /**
     * RES_ARR_b0 has 19 ids. Its positions 13 to 16 hold the same four ids, in the same order,
     * that RES_ARR_R2 holds at positions 0 to 3. Moving between the two arrays is therefore an
     * offset of 13 for those ids only.
     */
    public static final int[] RES_ARR_b0 = new int[]{16843039, 16843040, 16843840, 2130968666, 2130968680,
            2130968681, 2130968682, 2130968683, 2130968684, 2130968686, 2130968687, 2130968688, 2130969081,
            2130969420, 2130969422, 2130969423, 2130969426, 2130969575, 2130969578};
    public static final int[] RES_ARR_u0 = new int[]{2130968629};
    public static final int[] RES_ARR_v0 = new int[]{2130969497, 2130969580};
    public static final int[] RES_ARR_w0 = new int[]{16843071, 16843072, 2130968728, 2130968729, 2130968730,
            2130968732, 2130968733, 2130968734, 2130968873, 2130968874, 2130968876, 2130968877, 2130968879};
    public static final int[] RES_ARR_x0 = new int[]{16843014, 16843016, 16843943, 16843944, 2130968748,
            2130968749, 2130968750, 2130968751};
    public static final int[] RES_ARR_y0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968755, 2130968756, 2130968759, 2130968760, 2130968762, 2130968763, 2130968764,
            2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968777,
            2130968778, 2130968779, 2130968781, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801,
            2130968802, 2130968803, 2130968989, 2130969094, 2130969108, 2130969113, 2130969517, 2130969575,
            2130969578, 2130969586, 2130969742, 2130969757};
    public static final int[] RES_ARR_n1 = new int[]{2130968754, 2130968773, 2130968774, 2130968775, 2130969543,
            2130969593, 2130969595};
    public static final int[] RES_ARR_v1 = new int[]{2130969131, 2130969133, 2130969134};
    public static final int[] RES_ARR_w1 = new int[]{2130968793, 2130968796};
    public static final int[] RES_ARR_z1 = new int[]{2130968794, 2130969327, 2130969544};
    public static final int[] RES_ARR_D1 = new int[]{2130968808, 2130968809, 2130968810, 2130968880, 2130969002,
            2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969016,
            2130969017, 2130969018, 2130969019, 2130969076, 2130969345, 2130969525, 2130969527, 2130969633,
            2130969643, 2130969792, 2130969794, 2130969795, 2130969802, 2130969806};
    public static final int[] RES_ARR_e2 = new int[]{2130969138, 2130969189, 2130969190};
    public static final int[] RES_ARR_i2 = new int[]{16843173, 16843551, 16844359, 2130968630, 2130969177};
    public static final int[] RES_ARR_j2 = new int[]{16843015, 2130968718, 2130968726, 2130968727};
    /**
     * RES_ARR_k2 has 124 ids, RES_ARR_l2 has 115 and RES_ARR_n2 has 122. They share a long stretch
     * starting at 2130969191, but each array has different ids before that stretch, so the same id
     * sits at a different position in each of them.
     */
    public static final int[] RES_ARR_k2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968635, 2130968636, 2130968675, 2130968676, 2130968677, 2130968746, 2130968862,
            2130968863, 2130968951, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050,
            2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969059,
            2130969060, 2130969061, 2130969062, 2130969063, 2130969084, 2130969191, 2130969192, 2130969193,
            2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
            2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
            2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
            2130969234, 2130969235, 2130969236, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242,
            2130969243, 2130969244, 2130969245, 2130969246, 2130969249, 2130969254, 2130969389, 2130969390,
            2130969435, 2130969443, 2130969449, 2130969492, 2130969493, 2130969494, 2130969828, 2130969830,
            2130969832, 2130969854};
    public static final int[] RES_ARR_l2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
            16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968675,
            2130968676, 2130968677, 2130968746, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789,
            2130968859, 2130968862, 2130968863, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049,
            2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
            2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969084, 2130969183, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
            2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969238, 2130969239, 2130969240,
            2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969249, 2130969250,
            2130969254};
    public static final int[] RES_ARR_m2 = new int[]{2130968865, 2130969448};
    public static final int[] RES_ARR_n2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130968635, 2130968636, 2130968675, 2130968676, 2130968677, 2130968746,
            2130968858, 2130968862, 2130968863, 2130968926, 2130968951, 2130969045, 2130969046, 2130969047,
            2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055,
            2130969056, 2130969057, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969084,
            2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
            2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
            2130969233, 2130969234, 2130969235, 2130969236, 2130969238, 2130969239, 2130969240, 2130969241,
            2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969249, 2130969254, 2130969389,
            2130969390, 2130969435, 2130969443, 2130969449, 2130969494, 2130969830, 2130969832};
    public static final int[] RES_ARR_o2 = new int[]{2130969176, 2130969631};
    public static final int[] RES_ARR_p2 = new int[]{16842931, 2130969186, 2130969187, 2130969188, 2130969237,
            2130969247, 2130969248};
    public static final int[] RES_ARR_q2 = new int[]{2130968645, 2130968904, 2130968905, 2130968906, 2130968907,
            2130968908, 2130968909, 2130968911, 2130968912, 2130968913, 2130969353};
    public static final int[] RES_ARR_r2 = new int[]{2130968643, 2130968644, 2130968674, 2130968816, 2130968956,
            2130969080, 2130969603, 2130969770};
    public static final int[] RES_ARR_s2 = new int[]{2130968973};
    public static final int[] RES_ARR_t2 = new int[]{2130968807, 2130968973, 2130969010, 2130969094, 2130969586,
            2130969591};
    public static final int[] RES_ARR_u2 = new int[]{2130968678, 2130968679};
    public static final int[] RES_ARR_x2 = new int[]{16842804, 16842901, 16842904, 16842965, 16843071, 16843072,
            2130968660, 2130968662, 2130969456, 2130969772, 2130969774, 2130969775, 2130969776, 2130969823};
    public static final int[] RES_ARR_y2 = new int[]{16842766, 2130968666, 2130968667, 2130968693, 2130968973,
            2130968989, 2130969025, 2130969026, 2130969094, 2130969106, 2130969343, 2130969478, 2130969517,
            2130969575, 2130969578, 2130969586, 2130969840};
    public static final int[] RES_ARR_z2 = new int[]{2130968678};
    public static final int[] RES_ARR_B2 = new int[]{2130969165, 2130969259};
    public static final int[] RES_ARR_E2 = new int[]{2130969066, 2130969067, 2130969068, 2130969069, 2130969070,
            2130969071, 2130969072};
    public static final int[] RES_ARR_F2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969064,
            2130969073, 2130969074, 2130969075, 2130969837};
    public static final int[] RES_ARR_G2 = new int[]{16843017, 16843264, 2130969077};
    /**
     * RES_ARR_K2 and RES_ARR_L2 both start with 16842755, but 16842961 is position 2 here and
     * position 1 in RES_ARR_L2, because only this array also holds 16842960.
     */
    public static final int[] RES_ARR_K2 = new int[]{16842755, 16842960, 16842961};
    public static final int[] RES_ARR_L2 = new int[]{16842755, 16842961};
    public static final int[] RES_ARR_M2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] RES_ARR_N2 = new int[]{16843173, 16844052};
    public static final int[] RES_ARR_O2 = new int[]{16842927, 16843028, 16843029, 16843030, 16843031, 16843032};
    public static final int[] RES_ARR_P2 = new int[]{2130968633, 2130968689, 2130968711, 2130968881, 2130968901,
            2130969123, 2130969124, 2130969125, 2130969126, 2130969418, 2130969519, 2130969520, 2130969522,
            2130969856};
    public static final int[] RES_ARR_Q2 = new int[]{2130969129};
    public static final int[] RES_ARR_R2 = new int[]{2130969420, 2130969422, 2130969423, 2130969426};
    public static final int[] RES_ARR_S2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968903, 2130969079, 2130969389,
            2130969391, 2130969828, 2130969830, 2130969832};
    /**
     * RES_ARR_T2 and RES_ARR_V2 both hold 21 ids and agree on positions 0 to 15. From position 16
     * on, each id in RES_ARR_T2 is the one held one slot later in RES_ARR_V2: position 16 is
     * 2130969858 here and 2130969857 there.
     */
    public static final int[] RES_ARR_T2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968903, 2130969079, 2130969389, 2130969391, 2130969830,
            2130969832, 2130969858, 2130969859, 2130969860, 2130969861, 2130969862};
    public static final int[] RES_ARR_U2 = new int[]{2130968903, 2130968951, 2130969079, 2130969174, 2130969391,
            2130969435, 2130969437, 2130969438, 2130969439, 2130969440, 2130969596, 2130969830};
    public static final int[] RES_ARR_V2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968903, 2130969079, 2130969389, 2130969391, 2130969830,
            2130969832, 2130969857, 2130969858, 2130969859, 2130969860, 2130969861};
    public static final int[] RES_ARR_W2 = new int[]{2130969079, 2130969391, 2130969392, 2130969393, 2130969408,
            2130969410, 2130969411, 2130969834, 2130969835, 2130969836, 2130969851, 2130969852, 2130969853};
    public static final int[] RES_ARR_X2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843701, 16843702, 2130968675, 2130968676, 2130968677, 2130968746, 2130968862, 2130968863,
            2130969084, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
            2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230,
            2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969238, 2130969239,
            2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969249,
            2130969254, 2130969341, 2130969349, 2130969355, 2130969359};
    public static final int[] RES_ARR_Y2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968938,
            2130968943, 2130969350, 2130969585};
    public static final int[] RES_ARR_Z2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] RES_ARR_a3 = new int[]{2130969127, 2130969132};
    public static final int[] RES_ARR_b3 = new int[]{16843436, 16843437};
    public static final int[] RES_ARR_c3 = new int[]{16842930, 16843049, 16843050, 16843310, 16843311, 16843458,
            16843459};
    public static final int[] RES_ARR_d3 = new int[]{2130968656, 2130968657, 2130968658, 2130968659};
    public static final int[] RES_ARR_e3 = new int[]{2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
            2130969304};
    public static final int[] RES_ARR_f3 = new int[]{16843296};
    public static final int[] RES_ARR_h3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968666, 2130968667, 2130968889, 2130968973, 2130969107, 2130969109, 2130969110, 2130969111,
            2130969114, 2130969115, 2130969517, 2130969575, 2130969578, 2130969635, 2130969636};
    public static final int[] RES_ARR_B3 = new int[]{2130968753, 2130969543, 2130969595};
    public static final int[] RES_ARR_F3 = new int[]{16843277, 2130968914, 2130968915, 2130968916, 2130968917,
            2130969405, 2130969499, 2130969874, 2130969875, 2130969876};
    public static final int[] RES_ARR_O3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969146,
            2130969158, 2130969159, 2130969166, 2130969167, 2130969171};
    public static final int[] RES_ARR_Z3 = new int[]{16843237, 2130968731, 2130968755, 2130968757, 2130968758,
            2130968759, 2130969517, 2130969575, 2130969578, 2130969628, 2130969635, 2130969636};
    /**
     * RES_ARR_a4 and RES_ARR_e4 contain identical ids in identical order, yet each initializer
     * builds its own array. They compare equal only by content, and changing an element in one
     * does not alter the other.
     */
    public static final int[] RES_ARR_a4 = new int[]{2130968726, 2130969843};
    public static final int[] RES_ARR_d4 = new int[]{2130968939, 2130968941, 2130968942, 2130968944};
    public static final int[] RES_ARR_e4 = new int[]{2130968726, 2130969843};
    /**
     * RES_ARR_h4 holds the pair 2130969575 and 2130969578, which also appears side by side in
     * other arrays, such as positions 17 and 18 of RES_ARR_b0 and positions 7 and 8 of RES_ARR_G5.
     */
    public static final int[] RES_ARR_h4 = new int[]{2130969575, 2130969578};
    /**
     * RES_ARR_k4 and RES_ARR_o4 differ only at position 0 and share positions 1 and 2, so reads at
     * those two positions return the same ids from either array.
     */
    public static final int[] RES_ARR_k4 = new int[]{16843958, 16844159, 2130969258};
    public static final int[] RES_ARR_o4 = new int[]{16842804, 16844159, 2130969258};
    public static final int[] RES_ARR_s4 = new int[]{2130968795, 2130969175};
    public static final int[] RES_ARR_t4 = new int[]{2130969398, 2130969644, 2130969793};
    public static final int[] RES_ARR_x4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] RES_ARR_y4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968594, 2130968615,
            2130968617, 2130968632, 2130968866, 2130969114, 2130969115, 2130969407, 2130969583, 2130969813};
    public static final int[] RES_ARR_z4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969477, 2130969637};
    public static final int[] RES_ARR_A4 = new int[]{2130969360, 2130969361, 2130969362, 2130969363, 2130969364,
            2130969365};
    public static final int[] RES_ARR_B4 = new int[]{2130968635, 2130968636, 2130968951, 2130969388, 2130969390,
            2130969435, 2130969492, 2130969493, 2130969494, 2130969830};
    public static final int[] RES_ARR_C4 = new int[]{2130969409, 2130969412};
    public static final int[] RES_ARR_D4 = new int[]{2130968641, 2130968902, 2130969183, 2130969366, 2130969389,
            2130969587};
    public static final int[] RES_ARR_E4 = new int[]{2130968918, 2130969184};
    public static final int[] RES_ARR_F4 = new int[]{2130969694, 2130969695, 2130969696};
    public static final int[] RES_ARR_G4 = new int[]{16843093, 16843097, 16843173, 2130969298, 2130969575};
    public static final int[] RES_ARR_M4 = new int[]{2130968666, 2130968973, 2130969144, 2130969145, 2130969150,
            2130969151, 2130969155, 2130969156, 2130969157, 2130969169, 2130969170, 2130969171, 2130969180,
            2130969351, 2130969553, 2130969571};
    public static final int[] RES_ARR_d5 = new int[]{2130969087, 2130969153, 2130969352};
    public static final int[] RES_ARR_e5 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968696,
            2130968941, 2130968942, 2130968962, 2130968973, 2130969087, 2130969145, 2130969147, 2130969149,
            2130969150, 2130969151, 2130969152, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163, 2130969164, 2130969168, 2130969171, 2130969172, 2130969351, 2130969575, 2130969578,
            2130969638, 2130969639, 2130969640, 2130969641, 2130969814};
    public static final int[] RES_ARR_f5 = new int[]{2130968792, 2130969693};
    public static final int[] RES_ARR_g5 = new int[]{2130968646, 2130968948, 2130968949, 2130968950, 2130969257,
            2130969337, 2130969348, 2130969394, 2130969403, 2130969414, 2130969518, 2130969612, 2130969613,
            2130969614, 2130969615, 2130969616, 2130969815, 2130969816, 2130969817};
    public static final int[] RES_ARR_h5 = new int[]{16843126, 16843465, 2130969417, 2130969450, 2130969451};
    /**
     * RES_ARR_i5 is one of several single-id arrays, alongside RES_ARR_l5, RES_ARR_q5 and
     * RES_ARR_r5, whose only valid position is 0.
     */
    public static final int[] RES_ARR_i5 = new int[]{2130969625};
    public static final int[] RES_ARR_j5 = new int[]{16843039, 16843040, 16843062, 16843063, 16843064, 16843065,
            16843066, 16843067, 16843068, 16843069, 16843070, 16843071, 16843072, 16843073, 16843546, 16843726,
            16843875, 16843876, 16843877, 16843878, 16843879, 16843880, 16843881, 16843882, 16843883, 16843884,
            16844089, 2130969842};
    public static final int[] RES_ARR_k5 = new int[]{16842972, 16843551, 2130969225, 2130969389, 2130969854};
    public static final int[] RES_ARR_l5 = new int[]{2130969327};
    public static final int[] RES_ARR_n5 = new int[]{2130969357, 2130969846};
    public static final int[] RES_ARR_o5 = new int[]{2130969419, 2130969425};
    public static final int[] RES_ARR_p5 = new int[]{16842948, 16842987, 16842993, 2130969027, 2130969028,
            2130969029, 2130969030, 2130969031, 2130969185, 2130969515, 2130969602, 2130969618};
    public static final int[] RES_ARR_q5 = new int[]{2130969137};
    public static final int[] RES_ARR_r5 = new int[]{2130968685};
    public static final int[] RES_ARR_t5 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968797,
            2130968857, 2130968919, 2130969082, 2130969116, 2130969182, 2130969495, 2130969496, 2130969528,
            2130969529, 2130969642, 2130969651, 2130969855};
    public static final int[] RES_ARR_u5 = new int[]{2130969558, 2130969559, 2130969561, 2130969562};
    public static final int[] RES_ARR_v5 = new int[]{2130968884, 2130968885, 2130968886, 2130968887, 2130968888,
            2130968890, 2130968891, 2130968892, 2130968893, 2130968894};
    public static final int[] RES_ARR_G5 = new int[]{2130968873, 2130968874, 2130968875, 2130968876, 2130968877,
            2130968878, 2130968879, 2130969575, 2130969578, 2130969635, 2130969636};
    public static final int[] RES_ARR_H5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969085,
            2130969086, 2130969178, 2130969179, 2130969771, 2130969773, 2130969777, 2130969778, 2130969779,
            2130969783, 2130969784, 2130969785, 2130969789, 2130969819, 2130969820, 2130969821, 2130969824};
    public static final int[] RES_ARR_I5 = new int[]{2130969598, 2130969599, 2130969600};
    public static final int[] RES_ARR_J5 = new int[]{16843039, 2130968616, 2130968637, 2130968661, 2130968666,
            2130968667, 2130968973, 2130969338};
    public static final int[] RES_ARR_S5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969454,
            2130969605};
    public static final int[] RES_ARR_T5 = new int[]{16842960, 2130968864};
    /**
     * Its contents match RES_ARR_i element for element, so any position from 0 to 5 returns the
     * same id from either array.
     */
    public static final int[] RES_ARR_U5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] RES_ARR_V5 = new int[]{16843161};
    public static final int[] RES_ARR_W5 = new int[]{2130968920};
    public static final int[] RES_ARR_X5 = new int[]{16843044, 16843045, 16843074, 2130969589, 2130969611,
            2130969656, 2130969657, 2130969658, 2130969662, 2130969780, 2130969781, 2130969782, 2130969818,
            2130969826, 2130969827};
    public static final int[] RES_ARR_Y5 = new int[]{2130969843};
    public static final int[] RES_ARR_Z5 = new int[]{16842754, 16842994, 16843087};
    public static final int[] RES_ARR_a6 = new int[]{2130969563, 2130969564, 2130969565, 2130969665, 2130969666,
            2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674,
            2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682,
            2130969683, 2130969684, 2130969685, 2130969686, 2130969688, 2130969690, 2130969691, 2130969692};
    public static final int[] RES_ARR_E6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969065, 2130969074, 2130969697,
            2130969752};
    public static final int[] RES_ARR_S6 = new int[]{2130969747};
    /**
     * RES_ARR_U6 has 65 ids, so its highest valid position is 64, the value of RES_f8. The pair
     * 2130969575 and 2130969578 appears here at positions 56 and 57.
     */
    public static final int[] RES_ARR_U6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968700,
            2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708,
            2130968709, 2130968710, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900,
            2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968992, 2130968993,
            2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130969001, 2130969089, 2130969090,
            2130969091, 2130969092, 2130969097, 2130969098, 2130969099, 2130969100, 2130969430, 2130969431,
            2130969432, 2130969433, 2130969434, 2130969445, 2130969446, 2130969447, 2130969474, 2130969475,
            2130969476, 2130969575, 2130969578, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624,
            2130969648, 2130969649, 2130969650};
    public static final int[] RES_ARR_g8 = new int[]{16842804, 2130968987, 2130968988};
    public static final int[] RES_ARR_k8 = new int[]{16842927, 16843072, 2130968654, 2130968720, 2130968805,
            2130968806, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130969278,
            2130969279, 2130969339, 2130969351, 2130969396, 2130969397, 2130969454, 2130969643, 2130969645,
            2130969646, 2130969792, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801,
            2130969803, 2130969804, 2130969813};
    public static final int[] RES_ARR_l8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072,
            16843087, 2130968666};
    public static final int[] RES_ARR_m8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130969828};
    public static final int[] RES_ARR_n8 = new int[]{16842960, 2130968653, 2130968860, 2130968861, 2130968967,
            2130969184, 2130969386, 2130969435, 2130969619, 2130969829, 2130969831};
    public static final int[] RES_ARR_o8 = new int[]{2130968864, 2130969511, 2130969512, 2130969513, 2130969514};
    public static final int[] RES_ARR_p8 = new int[]{16842752, 16842964, 16842970, 16843071, 16843072, 16843379,
            2130969421, 2130969424, 2130969768};
    public static final int[] RES_ARR_q8 = new int[]{16842964, 2130968666, 2130968667};
    /**
     * RES_ARR_r8 holds one id, 16842948, which is also position 0 of RES_ARR_k2, RES_ARR_l2,
     * RES_ARR_n2, RES_ARR_X2 and RES_ARR_p5.
     */
    public static final int[] RES_ARR_r8 = new int[]{16842948};
    /**
     * RES_ARR_s8 has three ids, positions 0 to 2. Its first id, 16842960, appears at varying
     * positions in other arrays, such as position 0 of RES_ARR_T5 and position 1 of RES_ARR_j and
     * RES_ARR_K2.
     */
    public static final int[] RES_ARR_s8 = new int[]{16842960, 16842994, 16842995};

}
