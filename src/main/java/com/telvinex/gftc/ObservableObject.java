package com.telvinex.gftc;

import java.util.Observable;

// 懸浮按鈕、快選單與簡訊驗證碼之間傳遞 DataMessage
public class ObservableObject extends Observable {
    private static ObservableObject instance = new ObservableObject();

    public static ObservableObject getInstance() {
        return instance;
    }

    public void updateValue(Object data) {
        synchronized (this) {
            setChanged();
            notifyObservers(data);
        }
    }
}
