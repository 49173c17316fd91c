package com.google.firebase.firestore.h0;

final class s implements c.a.a.a.i.a_2 {
    private static final s a = new s();

    private s() {
    }

    public static c.a.a.a.i.a_2 b() {
        return a;
    }

    @Override // c.a.a.a.i.a_2
    public Object a(c.a.a.a.i.h hVar) throws Exception {
        return t.access$000(hVar);
    }
}
