package app.ui;

public final class TaskQueue$2 {
}
