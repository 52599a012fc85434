package com.valrirex.web;

import java.util.List;

public class ParseResult {

  private List<TypedUrl> urls;

  private List<String> errors;

  /**
   * Constructs a result with the specified urls and associated
   * errors.
   * @param urls list of urls extracted by the parse operation.
   * @param errors list of errors occurred during the parse.
   */
  public ParseResult(List<TypedUrl> urls, List<String> errors) {
    // Both lists are kept as passed, without copying or null checks, so the getters return the
    // caller's own lists, or null.
    this.urls = urls;
    this.errors = errors;
  }

  /**
   * Returns the list of urls resulting from the parse.
   * @return list of urls.
   */
  public List<TypedUrl> getUrls() {
    return urls;
  }

  /**
   * Returns list of errors encountered during the parse.
   * @return list of errors.
   */
  public List<String> getErrors() {
    return errors;
  }
}
