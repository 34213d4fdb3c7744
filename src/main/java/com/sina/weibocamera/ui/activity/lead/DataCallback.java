package com.sina.weibocamera.ui.activity.lead;

import java.util.List;

/**
 * Where the signed-in accounts are kept: read one by user id, the first or all, save one, delete
 * one. Each call returns 0 on success and -1 on failure where it returns an int.
 */
public interface DataCallback<T> {

    T getAccountByUserId(String userId);

    int doSaveUpdateAccount(T account);

    T getFirstAccount();

    List<T> getAllAccounts();

    int deleteAccountByUserId(String userId);
}
