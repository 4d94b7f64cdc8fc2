package jp.evrabex.nativegame.core.adr.utils;

/**
 * SNS用ユーティリティのコールバックインターフェース
 */
public interface ShareCallback {
}
