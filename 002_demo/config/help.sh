#!/bin/sh
# Opens the help page $1 (a path relative to the start directory, with #helpID) in the browser.
exec sensible-browser "file://$(pwd)/$1"
