package com.arialyy.aria.core.inf;

/**
 * Stand-in for Aria's AbsNormalEntity, written for this project: the entity type argument of the
 * scheduler listeners. The stand-in keeps all task data on DownloadTask, so it holds nothing.
 */
public class AbsNormalEntity {
}
