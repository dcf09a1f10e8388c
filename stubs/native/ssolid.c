/*
 * Stand-in for the native server libraries ssolidac65 and ssolidsma65, not the real ones: both
 * are built from this file (build.sh). Every native method of solid.ssc.SolidServerControl,
 * solid.ssc.SolidServerControlDLLImpl, ssa.n_Dbc, ssa.n_Stmt and ssa.n_Prop is handed, with its
 * object (or class) first, to the static method of standin.NativeBridge named after it
 * (stubs/standin/src/standin/NativeBridge.java), which runs the stand-in server in the same JVM.
 */
#include <jni.h>

static jclass bridge(JNIEnv *e, const char *name, const char *sig, jmethodID *m)
{
    jclass c = (*e)->FindClass(e, "standin/NativeBridge");
    *m = c ? (*e)->GetStaticMethodID(e, c, name, sig) : NULL;
    return c;
}

#define U(...) __VA_ARGS__
#define CAT(a, b) CAT2(a, b)
#define CAT2(a, b) a##b
/* argument lists: (parameters), (arguments) */
#define A0 (), ()
#define A1(t) (, t p1), (, p1)
#define A2(t, u) (, t p1, u p2), (, p1, p2)
#define A3(t, u, v) (, t p1, u p2, v p3), (, p1, p2, p3)
#define A4(t, u, v, w) (, t p1, u p2, v p3, w p4), (, p1, p2, p3, p4)
#define A5(t, u, v, w, x) (, t p1, u p2, v p3, w p4, x p5), (, p1, p2, p3, p4, p5)
/* F: the native P##X returning R through CallStatic<T>Method; SIG is the bridge method's signature
 * after its first (Object) parameter. V: a void one; SIG lists its parameters only. */
#define F(...) F_(__VA_ARGS__)
#define F_(R, T, P, X, SIG, PAR, ARG) JNIEXPORT R JNICALL CAT(P, X)(JNIEnv *e, jobject o U PAR) \
    { jmethodID m; jclass c = bridge(e, #X, "(" O SIG, &m); return m ? (*e)->CallStatic##T##Method(e, c, m, o U ARG) : 0; }
#define V(...) V_(__VA_ARGS__)
#define V_(P, X, SIG, PAR, ARG) JNIEXPORT void JNICALL CAT(P, X)(JNIEnv *e, jobject o U PAR) \
    { jmethodID m; jclass c = bridge(e, #X, "(" O SIG ")V", &m); if (m) (*e)->CallStaticVoidMethod(e, c, m, o U ARG); }

#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"
#define DT "Lssa/SsaDate;"
#define TM "Lssa/SsaTime;"
#define TS "Lssa/SsaTimestamp;"
#define SSC Java_solid_ssc_SolidServerControl_nativecall_1
#define DLL Java_solid_ssc_SolidServerControlDLLImpl_native
#define DBC Java_ssa_n_1Dbc_nativecall_1
#define PROP Java_ssa_n_1Prop_nativecall_1
#define STMT Java_ssa_n_1Stmt_nativecall_1

V(SSC, checkServer, "", A0)
F(jlong, Long, DLL, StartSMA, ")J", A0)
F(jlong, Long, DLL, StartServer, "[" S "J" S S ")J", A4(jobjectArray, jlong, jstring, jstring))
F(jlong, Long, DLL, StopServer, "JI)J", A2(jlong, jint))
F(jlong, Long, DLL, RegisterThread, "J)J", A1(jlong))
F(jlong, Long, DLL, UnregisterThread, "J)J", A1(jlong))

F(jlong, Long, DBC, SSAFreeEnv, "J)J", A1(jlong))
F(jlong, Long, DBC, SSAFreeConnect, "J)J", A1(jlong))
F(jbyteArray, Object, DBC, FunTest, "[B)[B", A1(jbyteArray))
F(jlong, Long, DBC, SSAAllocEnv, ")J", A0)
F(jlong, Long, DBC, SSAAllocConnect, "J)J", A1(jlong))
V(DBC, SSAConnect, "J" S S S, A4(jlong, jstring, jstring, jstring))
V(DBC, SSADisconnect, "J", A1(jlong))
F(jbyteArray, Object, DBC, SSAEndTran, "JI)[B", A2(jlong, jint))
F(jlong, Long, DBC, SSAAllocStmt, "J)J", A1(jlong))
F(jlong, Long, DBC, SSAGetConnectPropertyList, "J)J", A1(jlong))
V(DBC, SSASetXid, "J[B", A2(jlong, jbyteArray))
F(jboolean, Boolean, DBC, SSASMAAttach, S "JJ)Z", A3(jstring, jlong, jlong))
V(DBC, SSASMADetach, "", A0)

F(jboolean, Boolean, PROP, SSAGetBooleanProperty, "JII)Z", A3(jlong, jint, jint))
F(jint, Int, PROP, SSAGetIntegerProperty, "JII)I", A3(jlong, jint, jint))
F(jstring, Object, PROP, SSAGetStringProperty, "JII)" S, A3(jlong, jint, jint))
F(jint, Int, PROP, SSAGetStringPropArrayElemCount, "JII)I", A3(jlong, jint, jint))
F(jstring, Object, PROP, SSAGetStringPropArrayElem, "JIII)" S, A4(jlong, jint, jint, jint))
F(jint, Int, PROP, SSAGetIntegerPropArrayElemCount, "JII)I", A3(jlong, jint, jint))
F(jint, Int, PROP, SSAGetIntegerPropArrayElem, "JIII)I", A4(jlong, jint, jint, jint))
V(PROP, SSASetBooleanProperty, "JIIZ", A4(jlong, jint, jint, jboolean))
V(PROP, SSASetIntegerProperty, "JIII", A4(jlong, jint, jint, jint))
V(PROP, SSASetStringProperty, "JII" S, A4(jlong, jint, jint, jstring))

V(STMT, SSAPrepare, "J" S "I", A3(jlong, jstring, jint))
F(jint, Int, STMT, SSAExecute, "J)I", A1(jlong))
V(STMT, SSAExecDirect, "J" S "I", A3(jlong, jstring, jint))
V(STMT, SSAFreeStmt, "JI", A2(jlong, jint))
F(jboolean, Boolean, STMT, SSAFetchNext, "J)Z", A1(jlong))
F(jboolean, Boolean, STMT, SSAFetchPrev, "J)Z", A1(jlong))
F(jboolean, Boolean, STMT, SSAFetchRelative, "JI)Z", A2(jlong, jint))
V(STMT, SSALongDataCancel, "J", A1(jlong))
V(STMT, SSACancel, "J", A1(jlong))
F(jboolean, Boolean, STMT, SSAColumnIsNULL, "JI)Z", A2(jlong, jint))
F(jint, Int, STMT, SSAGetBinaryData, "JII[BI)I", A5(jlong, jint, jint, jbyteArray, jint))
F(jstring, Object, STMT, SSAGetUNICODEData, "JIII)" S, A4(jlong, jint, jint, jint))
F(jint, Int, STMT, SSAGet8BitStringData, "JII[BI)I", A5(jlong, jint, jint, jbyteArray, jint))
F(jint, Int, STMT, SSAGetIntegerData, "JI)I", A2(jlong, jint))
F(jdouble, Double, STMT, SSAGetDoubleData, "JI)D", A2(jlong, jint))
F(jobject, Object, STMT, SSAGetDateData, "JI" DT ")" DT, A3(jlong, jint, jobject))
F(jobject, Object, STMT, SSAGetTimeData, "JI" TM ")" TM, A3(jlong, jint, jobject))
F(jobject, Object, STMT, SSAGetTimestampData, "JI" TS ")" TS, A3(jlong, jint, jobject))
F(jlong, Long, STMT, SSAGet64BitIntegerData, "JI)J", A2(jlong, jint))
F(jstring, Object, STMT, SSAGetDecimalData, "JI)" S, A2(jlong, jint))
V(STMT, SSASetNullParam, "JI", A2(jlong, jint))
V(STMT, SSASetBinaryParam, "JI[B", A3(jlong, jint, jbyteArray))
V(STMT, SSASetUNICODEParam, "JI" S, A3(jlong, jint, jstring))
V(STMT, SSASet8BitStringParam, "JI[BI", A4(jlong, jint, jbyteArray, jint))
V(STMT, SSASetIntegerParam, "JII", A3(jlong, jint, jint))
V(STMT, SSASetDoubleParam, "JID", A3(jlong, jint, jdouble))
V(STMT, SSASetDateParam, "JI" DT, A3(jlong, jint, jobject))
V(STMT, SSASetTimeParam, "JI" TM, A3(jlong, jint, jobject))
V(STMT, SSASetTimestampParam, "JI" TS, A3(jlong, jint, jobject))
V(STMT, SSASet64BitIntegerParam, "JIJ", A3(jlong, jint, jlong))
V(STMT, SSASetDecimalParam, "JI" S, A3(jlong, jint, jstring))
V(STMT, SSAPutLongBinaryParam, "JI[B", A3(jlong, jint, jbyteArray))
V(STMT, SSAPutLongUNICODEParam, "JI" S, A3(jlong, jint, jstring))
V(STMT, SSAPutLong8BitStringParam, "JI[BI", A4(jlong, jint, jbyteArray, jint))
V(STMT, SSAEndPutLongParamData, "JI", A2(jlong, jint))
F(jlong, Long, STMT, SSAGetColPropertyList, "JI)J", A2(jlong, jint))
F(jlong, Long, STMT, SSAGetParamPropertyList, "JI)J", A2(jlong, jint))
F(jlong, Long, STMT, SSAGetStmtPropertyList, "J)J", A1(jlong))
F(jint, Int, STMT, SSAgetColCount, "J)I", A1(jlong))
F(jint, Int, STMT, SSAgetParameterCount, "J)I", A1(jlong))
F(jint, Int, STMT, SSAgetRsetType, "J)I", A1(jlong))
