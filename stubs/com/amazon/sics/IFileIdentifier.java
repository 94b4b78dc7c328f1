// Stand-in for the image cache service's file id (com.amazon.sics.IFileIdentifier): the app only passes ids
// around, so it names no members.
package com.amazon.sics;

public interface IFileIdentifier {
}
