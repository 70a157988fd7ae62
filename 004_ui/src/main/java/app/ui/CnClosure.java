package app.ui;

public final class CnClosure {}
