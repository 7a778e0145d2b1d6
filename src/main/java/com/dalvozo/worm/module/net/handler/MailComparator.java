/*
 * Raw Comparator that casts both arguments to MailInfo and orders them with
 * MailGetListHandler.compareMails.
 */
package com.dalvozo.worm.module.net.handler;

import com.dalvozo.worm.module.net.entity.MailInfo;

import java.util.Comparator;

final class MailComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return MailGetListHandler.compareMails((MailInfo) o1, (MailInfo) o2);
    }
}
